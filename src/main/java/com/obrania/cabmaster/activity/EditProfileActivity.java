/*
 * Loads the signed-in user's profile from the server when the screen opens, fills the form, and
 * lets the user change name, email, age, gender and photo, then posts the edits back. Both
 * requests go through one Communication object, and OnCallBackSuccess tells them apart by the
 * action string: "profile_view" fills the fields, and any other successful action counts as the
 * update reply and closes the screen. A new photo reaches the upload through file_thumbnail, which
 * onActivityResult sets from the crop, gallery or camera result and which updateProfile compresses
 * into a multipart "profile_image" part. gender is shared between the icon taps, the loaded
 * profile and the update request.
 */
package com.obrania.cabmaster.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.obrania.cabmaster.R;
import com.obrania.cabmaster.helpers.SessionManager;
import com.obrania.cabmaster.retrofit.Communication;
import com.obrania.cabmaster.retrofit.interfaces.OnCallBackListener;
import com.obrania.cabmaster.retrofit.models.PART;
import com.google.android.material.textfield.TextInputEditText;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity implements OnCallBackListener {

    private LinearLayout ll_back;
    private ImageView iv_profile, iv_profil, iv_male, iv_female, iv_edit;
    private TextView tv_update, tv_user_name;
    private TextInputEditText edt_full_name, edt_email, edt_age;
    private Communication communication;
    /**
     * Holds "0" for male and "1" for female. It stays null until an icon tap or the profile reply
     * sets it, and updateProfile sends it as it stands.
     */
    private String gender;
    /**
     * Request codes that let onActivityResult tell the gallery picker (11) and the camera intent
     * (111) apart from the crop screen's own request code.
     */
    private static final int GALLERY = 11;
    private static final int CAMERA = 111;
    /**
     * The newest picture chosen on this screen. Null means no new photo, so updateProfile sends
     * the request without an image part. Each later result overwrites it.
     */
    private File file_thumbnail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // This activity is passed in twice. Because it implements OnCallBackListener, the replies
        // to both the profile and the update requests arrive in the callbacks below.
        communication = new Communication(this, this);
        // initUI has to run first, because the listeners set below and the profile reply both use
        // the views it looks up.
        initUI();
        getUserProfile();

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Name, email and age are checked in that order, and only the first empty one is
                // reported. Gender is not checked here.
                if (edt_full_name.getText().toString().trim().isEmpty()) {
                    Toast.makeText(EditProfileActivity.this, "Enter Full Name", Toast.LENGTH_SHORT).show();
                } else if (edt_email.getText().toString().trim().isEmpty()) {
                    Toast.makeText(EditProfileActivity.this, "Enter Email", Toast.LENGTH_SHORT).show();
                } else if (edt_age.getText().toString().trim().isEmpty()) {
                    Toast.makeText(EditProfileActivity.this, "Enter Age", Toast.LENGTH_SHORT).show();
                } else {
                    updateProfile();
                }

            }
        });

        // Tapping the female icon shows it as selected and the male icon as not selected, and
        // stores "1".
        iv_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_female.setImageDrawable(getResources().getDrawable(R.drawable.ic_female_selected));
                iv_male.setImageDrawable(getResources().getDrawable(R.drawable.ic_male_not_selected));

                gender = "1";

            }
        });

        // This is the mirror of the female tap: the male icon shows as selected and gender becomes
        // "0".
        iv_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_male.setImageDrawable(getResources().getDrawable(R.drawable.ic_male_selected));
                iv_female.setImageDrawable(getResources().getDrawable(R.drawable.ic_female_not_selected));

                gender = "0";
            }
        });

        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the crop screen with guidelines. Its result comes back to onActivityResult
                // under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(EditProfileActivity.this);

            }
        });


    }

    /**
     * Sends "add_personal_details" with the current field values. The reply is handled in
     * OnCallBackSuccess under whatever action name it arrives with.
     */
    private void updateProfile() {

        if (communication.isNetworkConnected()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "add_personal_details");
            params.put("user_id", SessionManager.getUserID());
            params.put("fullname", edt_full_name.getText().toString().trim());
            params.put("email", edt_email.getText().toString().trim());
            params.put("gender", gender);
            // Unlike the name and email, age is sent untrimmed, so " 25 " passes the empty check
            // and reaches the server with its spaces.
            params.put("age", edt_age.getText().toString());

            // With no photo chosen, only the form fields are posted. Otherwise the photo is
            // compressed first and attached as a multipart part.
            if (file_thumbnail == null) {
                communication.callPOST(params);
            } else {
                try {
                    File compressedImage = new Compressor(EditProfileActivity.this).compressToFile(file_thumbnail);
                    Log.e("profile", String.valueOf(compressedImage));

                    // The compressed path is saved to the session before the request is sent, so
                    // it is kept whatever the server later answers.
                    SessionManager.saveProfileImg(String.valueOf(compressedImage));
                    communication.callPOST(params, new PART("profile_image", compressedImage));

                } catch (IOException e) {
                    // If compression fails, nothing is posted and only the exception message is
                    // shown.
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }

        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Asks the server for the stored profile. The fields are filled later, when the "profile_view"
     * reply arrives in OnCallBackSuccess.
     */
    private void getUserProfile() {

        if (communication.isNetworkConnected()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "profile_view");
            params.put("user_id", SessionManager.getUserID());
            communication.callPOST(params);
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }

    private void initUI() {

        ll_back = findViewById(R.id.ll_back);
        iv_profile = findViewById(R.id.iv_profile);
        iv_profil = findViewById(R.id.iv_profil);
        iv_male = findViewById(R.id.iv_male);
        iv_female = findViewById(R.id.iv_female);
        iv_edit = findViewById(R.id.iv_edit);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_update = findViewById(R.id.tv_update);


        edt_full_name = findViewById(R.id.edt_full_name);
        edt_email = findViewById(R.id.edt_email);
        edt_age = findViewById(R.id.edt_age);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void OnCallBackSuccess(String action, JSONObject jsonObject) {

        try {

            // A false status ends handling silently for both actions, with no message to the user.
            if (jsonObject.getBoolean("status")) {

                if (action.equalsIgnoreCase("profile_view")) {

                    JSONObject object = jsonObject.getJSONObject("data");

                    edt_full_name.setText(object.getString("fullname"));
                    tv_user_name.setText(object.getString("fullname"));
                    edt_age.setText(object.getString("age"));
                    edt_email.setText(object.getString("email"));
                    // The profile image URL is saved to the session and loaded into both image
                    // views.
                    String profile_image = object.getString("profile");

                    SessionManager.saveProfileImg(profile_image);
                    Glide.with(EditProfileActivity.this).load(profile_image).into(iv_profil);
                    Glide.with(EditProfileActivity.this).load(profile_image).into(iv_profile);

                    // Any gender value other than "Male" in any letter case, including an empty
                    // string, selects female and sets gender to "1".
                    if (object.getString("gender").equalsIgnoreCase("Male")) {
                        iv_male.setImageDrawable(getResources().getDrawable(R.drawable.ic_male_selected));
                        iv_female.setImageDrawable(getResources().getDrawable(R.drawable.ic_female_not_selected));
                        gender = "0";
                    } else {
                        iv_female.setImageDrawable(getResources().getDrawable(R.drawable.ic_female_selected));
                        iv_male.setImageDrawable(getResources().getDrawable(R.drawable.ic_male_not_selected));
                        gender = "1";
                    }

                } else {

                    // status is already known to be true here, so every successful non-profile
                    // reply shows the toast and closes the screen.
                    if (jsonObject.getBoolean("status")){
                        Toast.makeText(this, "Update Success", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Server errors are ignored for both actions, and the user gets no feedback.
     */
    @Override
    public void OnCallBackError(String action, String message) {

    }

    /**
     * The picker's result comes back under GALLERY in onActivityResult.
     */
    public void choosePhotoFromGallary() {

        ImagePicker.with(EditProfileActivity.this) //  Initialize ImagePicker with activity or fragment context
                .setToolbarColor(getResources().getString(R.color.colorPrimary)) //  Toolbar color
                .setStatusBarColor(getResources().getString(R.color.colorPrimaryDark)) //  StatusBar color
                .setToolbarTextColor("#FFFFFF") //  Toolbar text color (Title and Done button)
                .setToolbarIconColor("#FFFFFF") //  Toolbar icon color (Back and Camera button)
                .setProgressBarColor("#4CAF50") //  ProgressBar color
                .setBackgroundColor("#212121") //  Background color
                .setCameraOnly(false) //  Camera mode
                .setMultipleMode(false) //  Select multiple images or single image
                .setFolderMode(false) //  Folder mode
                .setShowCamera(true) //  Show camera button
                .setFolderTitle("Albums") //  Folder title
                .setImageTitle("All pics") //  Image title
                .setDoneTitle("Done") //  Done button title
                .setLimitMessage("You can only select one image") //  Limit message
                .setMaxSize(1)  //  Max images can be selected

                .setSavePath("ImagePicker") //  Image capture folder name
                .setAlwaysShowDoneButton(false) //  Set always show done button in multiple mode
                .setRequestCode(GALLERY) //  Set request code
                .setKeepScreenOn(true) //  Keep screen on when selecting images
                .start();
    }

    /**
     * Asks for camera and storage permissions together. The capture intent starts only when all
     * three are granted. If some are denied but none permanently, nothing is shown.
     */
    private void takePhotoFromCamera() {
        Dexter.withActivity(this)
                .withPermissions(android.Manifest.permission.CAMERA,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(takePictureIntent, CAMERA);
                        } else if (report.isAnyPermissionPermanentlyDenied()) {
                            Toast.makeText(EditProfileActivity.this, "Permission Needed", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing the token lets the system permission dialog appear again
                        // without any rationale UI of its own.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning here also skips any crop-cancel handling further down.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == GALLERY) {
            // The picker puts its selection under "ImagePickerImages". Only the first entry is
            // used, and an empty list leaves file_thumbnail as it was.
            ArrayList<Image> images = data.getParcelableArrayListExtra("ImagePickerImages");
            if (images.size() > 0) {
                file_thumbnail = new File(images.get(0).getPath());
            }
        } else if (requestCode == CAMERA) {

            // When ACTION_IMAGE_CAPTURE is started without an output URI, it returns only a small
            // bitmap in the "data" extra, and that bitmap is written to a file here.
            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
            // storeImage returns null on any failure. That clears file_thumbnail, so the preview
            // below is skipped and no image is uploaded.
            file_thumbnail = storeImage(thumbnail);

            Log.e("file", file_thumbnail + "");

        }
        // This runs for every result that was not cancelled, the crop result included. After a
        // crop, an older file_thumbnail is loaded first and then replaced by the cropped file
        // below.
        if (file_thumbnail != null) {
            Glide.with(this).load(file_thumbnail).into(iv_profile);
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result carries either the URI of the cropped file or an error. Only
            // RESULT_OK updates the photo.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                file_thumbnail = new File(resultUri.getPath());
                Glide.with(this).load(file_thumbnail).into(iv_profile);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Writes the bitmap as PNG into a new file from getOutputMediaFile. The try-with-resources
     * closes the stream on both paths, and any failure returns null instead of a file.
     */
    private File storeImage(Bitmap imageData) {
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null) {
            Log.d("SAVE_IMAGE::::", "Error creating media file, check storage permissions: ");
            return null;
        }
        try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
            // PNG is lossless, so Android ignores the quality value 90 for this format.
            imageData.compress(Bitmap.CompressFormat.PNG, 90, fos);
        } catch (FileNotFoundException e) {
            Log.d("SAVE_IMAGE::::", "File not found: " + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.d("SAVE_IMAGE::::", "Error accessing file: " + e.getMessage());
            return null;
        }
        return pictureFile;
    }

    /**
     * Builds a path under the external storage root at Android/data/<package name>/Files and
     * creates the folders on first use. It returns null only when mkdirs fails.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
                + getApplicationContext().getPackageName() + "/Files");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        File mediaFile;
        // The name comes from the current time in milliseconds, so 12345 gives
        // "Roudios_12345.jpg". Two calls within the same millisecond would produce the same path.
        String mImageName = "Roudios_" + System.currentTimeMillis() + ".jpg";
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
        return mediaFile;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
