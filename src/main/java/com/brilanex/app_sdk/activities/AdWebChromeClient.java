/*
 * Hosts a WebView's fullscreen content and file uploads for BrilanexAdActivity. When the page
 * requests fullscreen, its view replaces the web container; when it is hidden, the web container
 * comes back. fullScreenView holds the view between those two calls. File requests start a system
 * chooser with request code 1. When the page accepts only images or only videos, that chooser
 * offers the gallery plus a camera capture that writes to a FileProvider URI, but only if a temp
 * output file could be created. Otherwise it wraps the intent the WebView builds from the accept
 * types. The upload callback and the capture URI are left on the activity for the result.
 */
package com.brilanex.app_sdk.activities;

import com.brilanex.app_sdk.R;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.brilanex.app_sdk.data.GlobalData;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class AdWebChromeClient extends WebChromeClient
{
    public final BrilanexAdActivity activity;
    public final ViewGroup customViewContainer;
    public final ViewGroup webContainer;
    public final LinearLayout.LayoutParams fullScreenLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
    public View fullScreenView;
    
    public AdWebChromeClient( BrilanexAdActivity activity )
    {
        // Both containers are looked up on the activity, so its layout must already be set when
        // this client is built; otherwise findViewById returns null and the show and hide calls
        // fail.
        this.activity = activity;
        customViewContainer = (ViewGroup)activity.findViewById( R.id.ad_custom_view_container );
        webContainer = (ViewGroup)activity.findViewById( R.id.ad_web_container );
    }
    
    @Override
    public void onHideCustomView()
    {
        super.onHideCustomView();
        webContainer.setVisibility( View.VISIBLE );
        customViewContainer.removeView( fullScreenView );
        fullScreenView = null;
    }
    
    @Override
    public void onShowCustomView( View view, CustomViewCallback callback )
    {
        super.onShowCustomView( view, callback );
        // The view is kept so onHideCustomView can remove it from the container later.
        fullScreenView = view;
        fullScreenView.setLayoutParams( fullScreenLayoutParams );
        customViewContainer.addView( fullScreenView );
        // GONE rather than INVISIBLE, so the web container takes no layout space while the custom
        // view is shown.
        webContainer.setVisibility( View.GONE );
    }
    
    @Override
    public boolean onShowFileChooser( WebView mWebView, ValueCallback< Uri[] > filePathCallback, WebChromeClient.FileChooserParams fileChooserParams )
    {
        // Double check that we don't have any existing callbacks
        if ( activity.filePathCallback != null )
            activity.filePathCallback.onReceiveValue( null );
        // A pending callback is answered with null first, which the WebView treats as a cancelled
        // pick, before this one replaces it.
        activity.filePathCallback = filePathCallback;

        boolean acceptsImage = false , acceptsVideo = false , acceptsText = false;
        for( String acceptType : fileChooserParams.getAcceptTypes() )
        {
            acceptsImage = acceptsImage || acceptType.contains( "image" );
            acceptsVideo = acceptsVideo || acceptType.contains( "video" );
            acceptsText  = acceptsText  || acceptType.contains( "text" );
        }

        String fileChooserMode = null;
        if ( acceptsImage && !acceptsVideo )
        {
            fileChooserMode = MediaStore.ACTION_IMAGE_CAPTURE;
        }
        else if ( !acceptsImage && acceptsVideo )
        {
            fileChooserMode = MediaStore.ACTION_VIDEO_CAPTURE;
        }

        if ( fileChooserMode != null )
        {
            // Create camera captured image file path and name
            File file = null;
            Intent takePictureIntent = new Intent( fileChooserMode );
            // Lets the capture app write into the content URI passed as EXTRA_OUTPUT.
            takePictureIntent.addFlags( Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
            if ( takePictureIntent.resolveActivity( activity.getActivity().getPackageManager() ) != null )
            {
                try
                {
                    if ( fileChooserMode.equals( MediaStore.ACTION_VIDEO_CAPTURE ) )
                    {
                        // The prefix is MP4_ (JPEG_ below), then the yyyyMMdd_HHmmss timestamp and
                        // an underscore; createTempFile adds a unique part and the suffix, so two
                        // captures in the same second still get distinct files.
                        String videoFileName = "MP4_" + new SimpleDateFormat( "yyyyMMdd_HHmmss" ).format( new Date() ) + "_";
                        file = File.createTempFile( videoFileName , ".mp4" , GlobalData.getInstance().getImagesOutputDir() );
                    }
                    else
                    {
                        String imageFileName = "JPEG_"+new SimpleDateFormat( "yyyyMMdd_HHmmss" ).format( new Date() ) + "_";
                        file = File.createTempFile( imageFileName , ".jpg" , GlobalData.getInstance().getImagesOutputDir() );
                    }
                }
                catch ( IOException e )
                {
                    e.printStackTrace();
                    file = null;
                }

                if ( file != null )
                {
                    // The authority is the package name plus ".provider", which must match a
                    // FileProvider declared for the app, and the file must lie under one of its
                    // configured paths, or getUriForFile throws IllegalArgumentException.
                    Uri photoURI = FileProvider.getUriForFile( activity ,
                                                   activity.getApplicationContext().getPackageName() + ".provider" ,
                                                   file );
                    // The capture app writes to EXTRA_OUTPUT rather than returning the media, so
                    // the URI is recorded on the activity for later lookup.
                    activity.cameraImagePath = photoURI.toString();
                    takePictureIntent.putExtra( MediaStore.EXTRA_OUTPUT , photoURI );
                }
                else
                {
                    // A null intent keeps the camera option out of the chooser when no output file
                    // exists.
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent( Intent.ACTION_PICK , null );

            // The gallery offers the accepted media; the camera intent is left out when its output
            // file could not be created
            contentSelectionIntent.setType( fileChooserMode.equals( MediaStore.ACTION_VIDEO_CAPTURE ) ? "video/*" : "image/*" );

            Intent[] intentArray = takePictureIntent != null ? new Intent[]{ takePictureIntent } : new Intent[ 0 ];

            Intent chooserIntent = new Intent( Intent.ACTION_CHOOSER );
            chooserIntent.putExtra( Intent.EXTRA_INTENT , contentSelectionIntent );
            chooserIntent.putExtra( Intent.EXTRA_INITIAL_INTENTS , intentArray );

            // Request code 1 identifies this chooser's result.
            activity.getActivity().startActivityForResult( chooserIntent , 1 );

            // Returning true tells the WebView the request is handled here and its callback will
            // be answered.
            return true;
        }

        Intent[] intentArray;
        // createIntent builds a content-picking intent from the page's accept types; its MIME type
        // is reused for the gallery pick, and the intent itself is offered as an extra choice.
        intentArray = new Intent[]{fileChooserParams.createIntent()};

        Intent contentSelectionIntent = new Intent( Intent.ACTION_PICK , null );

        contentSelectionIntent.setType( intentArray[0].getType() );

        Intent chooserIntent = new Intent( Intent.ACTION_CHOOSER );
        chooserIntent.putExtra( Intent.EXTRA_INTENT , contentSelectionIntent );
        chooserIntent.putExtra( Intent.EXTRA_INITIAL_INTENTS , intentArray );

        activity.getActivity().startActivityForResult( chooserIntent , 1 );

        return true;
    }
}
