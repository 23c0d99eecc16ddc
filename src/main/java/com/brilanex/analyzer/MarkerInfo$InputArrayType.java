package com.brilanex.analyzer;

/**
 * Layout of the results array given to MarkerGrid; ScanCallback uses Full4CVPs32bytes.
 */
public enum MarkerInfo$InputArrayType {
	Full4CVPs32bytes,			// 32 bytes for 4 CVP
	Short3x3Marker;
}
