// Stand-in for Firebase's ktx entry point (not served by the registry).
package com.google.firebase.ktx

object Firebase
