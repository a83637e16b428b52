/*
 * Lets the user take a new photo or pick an existing image, and leaves the result as a file in the
 * app's private storage with a FileProvider URI. startCapture creates an empty timestamped file
 * and launches a chooser: camera entries write into that file, while picker entries return a
 * content URI. onActivityResult, matched by request code 1337, copies a picked image into a fresh
 * file or accepts the camera's file, then points photoUri at the result. saveState and
 * restoreState carry the URI and file across activity recreation between those two calls.
 */
package com.dradatro.android.common.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.dradatro.android.common.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A helper class for capturing photos from app
 */
public class PhotoCaptureHelper
{
    protected final String fileNamePrefix;
    /**
     * Holds a plain path URI after startCapture, and a FileProvider content URI after a successful
     * result.
     */
    protected Uri photoUri;
    protected File photoFile;
    private static List<ResolveInfo> queryActivities(Context context, Intent intent)
    {
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    private static File createImageFile(Context context, String prefix)
    {
        // Names take the form prefix_yyyy-MM-dd_HH-mm-ss.jpg. Two calls with the same prefix in
        // one second give the same path, so the older file is deleted and recreated empty.
        String timePattern = "_yyyy-MM-dd_HH-mm-ss";
        String timeStamp = new SimpleDateFormat(timePattern).format(new Date(System.currentTimeMillis()));
        String imageFileName = timeStamp + ".jpg";

        // The shared_images folder under getFilesDir must lie inside a path the FileProvider
        // exposes, or getUriForFile throws.
        File pictureFile = new File(context.getFilesDir().getAbsoluteFile() + File.separator + "shared_images" + File.separator + prefix + imageFileName);

        try
        {
            if (pictureFile.exists())
            {
                pictureFile.delete();
            }

            File parentFile = pictureFile.getParentFile();
            if (!parentFile.exists())
            {
                parentFile.mkdirs();
            }

            pictureFile.createNewFile();
        }
        catch (Exception e)
        {
            // Errors are only logged. The File is returned anyway and may not exist on disk.
            Log.e("AddPhotoUtils", "generatePhotoFile", e);
        }

        return pictureFile;
    }

    public PhotoCaptureHelper(String fileNamePrefix)
    {
        this.fileNamePrefix = fileNamePrefix;
    }

    public void startCapture(Fragment fragment)
    {
        // The fragment must be attached, since both its context and its activity are used.
        photoFile = createImageFile(fragment.getContext(), fileNamePrefix);
        photoUri = Uri.parse(photoFile.getPath());
        // 1337 is the request code that onActivityResult checks for.
        fragment.startActivityForResult(buildChooserIntent(fragment.getActivity().getApplicationContext(), photoFile), 1337);
    }

    public void saveState(Bundle state)
    {
        state.putString("photo_uri", String.valueOf(photoUri));
        if (photoFile != null)
        {
            state.putString("photo_file", photoFile.getPath());
        }
    }

    /**
     * photoFile is restored from its saved path, or else rebuilt from the URI path, which matches
     * the path URI set by startCapture.
     */
    public void restoreState(Bundle state)
    {
        try
        {
            photoUri = Uri.parse(state.getString("photo_uri"));
            String filePath = state.getString("photo_file");
            photoFile = new File(filePath != null ? filePath : photoUri.getPath());
        }
        catch (Exception e)
        {
            // keep the current state if the saved one cannot be restored
        }
    }

    public boolean onActivityResult(Context context, int requestCode, int resultCode, Intent data)
    {
        // Any other request code, or a cancelled capture, returns false.
        boolean resultingIntentValid = requestCode == 1337 && resultCode == Activity.RESULT_OK;

        if (resultingIntentValid)
        {
            // A URI in the result means a picker app was used. The image is copied into a new
            // private file, and photoFile then points there instead of at the file startCapture
            // made.
            if (data != null && data.getData() != null)
            {
                Uri pickedURI = data.getData();
                try
                {
                    photoFile = copyToFile(context, pickedURI);

                    if (photoFile != null)
                    {
                        photoUri = FileProvider.getUriForFile(context, context.getString(R.string.flavor_contentprovider_shared_files), photoFile);
                    }
                    else
                    {
                        resultingIntentValid = false;
                    }
                }
                catch (Exception e)
                {
                    resultingIntentValid = false;
                }
            }
            else if (photoFile.exists() && photoFile.length() > 0)
            {
                // With no URI in the result, a camera app wrote into photoFile through
                // EXTRA_OUTPUT. photoUri becomes a content URI only if that file is non-empty.
                photoUri = FileProvider.getUriForFile(context, context.getString(R.string.flavor_contentprovider_shared_files), photoFile);
            }
        }

        return resultingIntentValid;
    }

    private File copyToFile(Context context, Uri pickedURI) throws IOException
    {
        File pictureFile = createImageFile(context, fileNamePrefix);
        ContentResolver contentResolver = context.getContentResolver();
        InputStream streamIn = null;
        OutputStream streamOut = null;

        try
        {
            streamIn = contentResolver.openInputStream(pickedURI);
            streamOut = new FileOutputStream(pictureFile);

            // Copies in 1000-byte chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1000];
            int bytesRead;

            while ( (bytesRead = streamIn.read(buffer, 0, buffer.length)) >= 0 )
            {
                streamOut.write(buffer, 0, bytesRead);
            }

            streamOut.flush();
        }
        catch (Exception e)
        {
            // A failed copy returns null, which onActivityResult turns into a false result. An
            // IOException from close still propagates and is caught there too.
            pictureFile = null;
        }
        finally
        {
            if (streamIn != null)
            {
                streamIn.close();
            }
            if (streamOut != null)
            {
                streamOut.close();
            }
        }

        return pictureFile;
    }

    private Intent buildChooserIntent(Context context, File photoFile)
    {
        // getUriForFile needs this authority to match the FileProvider declared for the app.
        Uri photoUri = FileProvider.getUriForFile(context, context.getString(R.string.flavor_contentprovider_shared_files), photoFile);

        List<Intent> cameraIntents = new ArrayList<>();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        cameraIntent.setFlags(cameraIntent.getFlags() | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        List<ResolveInfo> resolveInfoCameras = queryActivities(context, cameraIntent);

        for (ResolveInfo res : resolveInfoCameras)
        {
            String packageName = res.activityInfo.packageName;
            Intent intent = new Intent(cameraIntent);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);

            // Grants each resolved camera package read and write access to the URI, so it can
            // write the photo there.
            context.grantUriPermission(res.activityInfo.packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            cameraIntents.add(intent);
        }

        Intent getIntent = new Intent();
        getIntent.setType("image/*");
        getIntent.setAction(Intent.ACTION_GET_CONTENT);

        Intent pickIntent = new Intent();
        pickIntent.setType("image/*");
        pickIntent.setAction(Intent.ACTION_PICK);

        List<ResolveInfo> getIntentResolveInfos = queryActivities(context, getIntent);
        List<ResolveInfo> pickIntentResolveInfos = queryActivities(context, pickIntent);

        // A GET_CONTENT handler is added only if its package does not also answer ACTION_PICK,
        // because those packages already appear through the chooser's own pick intent. This keeps
        // one entry per app.
        for (ResolveInfo resInfoGet : getIntentResolveInfos)
        {
            boolean isContained = false;
            for (ResolveInfo resInfoPick : pickIntentResolveInfos)
            {
                if (resInfoGet.activityInfo.packageName.equals(resInfoPick.activityInfo.packageName))
                {
                    isContained = true;
                    break;
                }
            }
            if (!isContained)
            {
                Intent intent = new Intent(getIntent);
                intent.setComponent(new ComponentName(resInfoGet.activityInfo.packageName, resInfoGet.activityInfo.name));
                cameraIntents.add(intent);
            }
        }

        // The chooser lists the ACTION_PICK handlers and offers the camera and extra GET_CONTENT
        // intents as additional initial choices.
        Intent chooserIntent = Intent.createChooser(pickIntent, context.getString(R.string.choose_photo));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        return chooserIntent;
    }

    public File getPhotoFile()
    {
        return photoFile;
    }
}
