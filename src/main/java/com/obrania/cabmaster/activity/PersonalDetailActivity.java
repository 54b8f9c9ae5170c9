/*
 * Loads the user's saved personal details from the server when the screen opens, lets the user
 * edit name, email, age, gender and photo, and posts them back. One Communication instance sends
 * both requests, and OnCallBackSuccess routes each reply by its action string. The fetch reply
 * fills the fields and the gender state, and any other successful reply marks the session logged
 * in and moves on to MainActivity. The gallery picker, the camera capture and the cropper each set
 * file_thumbnail. addPersonalDetail compresses that file and attaches it as a multipart part.
 * genderCode is shared by the gender buttons, the fetch reply and the submit request.
 */
package com.obrania.cabmaster.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.obrania.cabmaster.R;
import com.obrania.cabmaster.helpers.GoTo;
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

public class PersonalDetailActivity extends AppCompatActivity implements View.OnClickListener, OnCallBackListener
{
    private ImageView iv_profile;
    private ImageView iv_edit;
    private ImageView iv_male;
    private ImageView iv_female;
    private LinearLayout ll_submit;
    private Communication communication;
    private TextInputEditText edit_full_name;
    private TextInputEditText edit_email;
    private TextInputEditText edit_age;

    /**
     * Gender value sent to the server, where "0" is male and "1" is female. It starts at "1", so a
     * submit made before any tap or fetch reply sends female.
     */
    private String genderCode = "1";
    /**
     * Request codes that onActivityResult uses to tell the picker and camera results apart from
     * the cropper's own request code.
     */
    private static final int GALLERY = 11;
    private static final int CAMERA = 111;
    /**
     * Latest image from the picker, camera or cropper. While it is null, addPersonalDetail sends a
     * plain POST with no photo part.
     */
    private File file_thumbnail;
    private String gender;
    /**
     * Holds either the server's image value from the fetch reply or the cropped image's URI
     * string, whichever was set last.
     */
    private String profileImage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_detail);

        // This activity receives both results, and OnCallBackSuccess tells them apart by their
        // action.
        communication = new Communication(this, this);

        getPersonalDetails();

        initUI();
    }

    /**
     * The reply arrives in OnCallBackSuccess under the action get_personal_details. When offline,
     * only a toast is shown and the fields stay empty.
     */
    private void getPersonalDetails()
    {
        if (communication.isNetworkConnected())
        {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "get_personal_details");
            params.put("user_id", SessionManager.getUserID());

            communication.callPOST(params);
        } else
        {
            Toast.makeText(PersonalDetailActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    public void choosePhotoFromGallary()
    {
        // Single-image picker whose result comes back to onActivityResult under GALLERY, with the
        // chosen images in the "ImagePickerImages" extra.
        ImagePicker.with(PersonalDetailActivity.this)
                .setToolbarColor(getResources().getString(R.color.colorPrimary))
                .setStatusBarColor(getResources().getString(R.color.colorPrimaryDark))
                .setToolbarTextColor("#FFFFFF")
                .setToolbarIconColor("#FFFFFF")
                .setProgressBarColor("#4CAF50")
                .setBackgroundColor("#212121")
                .setCameraOnly(false)
                .setMultipleMode(false)
                .setFolderMode(false)
                .setShowCamera(true)
                .setFolderTitle("Albums")
                .setImageTitle("All pics")
                .setDoneTitle("Done")
                .setLimitMessage("You can only select one image")
                .setMaxSize(1)
                .setSavePath("ImagePicker")
                .setAlwaysShowDoneButton(false)
                .setRequestCode(GALLERY)
                .setKeepScreenOn(true)
                .start();
    }

    private void takePhotoFromCamera()
    {
        // All three permissions are requested together, and the camera opens only when every one
        // is granted. A denial that is not permanent does nothing at all.
        Dexter.withActivity(PersonalDetailActivity.this)
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener()
                {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report)
                    {
                        if (report.areAllPermissionsGranted())
                        {
                            // No output file is passed, so the camera returns only a small bitmap
                            // in the "data" extra, which storeImage then writes to disk.
                            Intent cameraIntent = new
                                    Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(cameraIntent, CAMERA);
                        } else if (report.isAnyPermissionPermanentlyDenied())
                        {
                            Toast.makeText(PersonalDetailActivity.this, "Permission Needed", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                                   PermissionToken token)
                    {
                        // Continues straight to the system permission dialog without showing any
                        // rationale of its own.
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning early on cancel keeps the code below from reading a result Intent that may be
        // null.
        if (resultCode == RESULT_CANCELED)
        {
            return;
        }
        if (requestCode == GALLERY)
        {
            ArrayList<Image> images = data.getParcelableArrayListExtra("ImagePickerImages");
            // An empty list leaves file_thumbnail at whatever image was chosen before.
            if (images.size() > 0)
            {
                file_thumbnail = new File(images.get(0).getPath());
            }
        } else if (requestCode == CAMERA)
        {
            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
            // If the folder or the write fails, storeImage returns null and file_thumbnail becomes
            // null, which drops any earlier photo from the next submit.
            file_thumbnail = storeImage(thumbnail);
            Log.e("file", "" + file_thumbnail);
        }
        // Runs for every request code, so a file set by an earlier pick is loaded into the preview
        // again here.
        if (file_thumbnail != null)
        {
            Glide.with(PersonalDetailActivity.this).load(file_thumbnail).into(iv_profile);
        }

        // The crop result is handled separately. Its file replaces any earlier pick, and its URI
        // string is kept in profileImage.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK)
            {
                Uri resultUri = result.getUri();
                file_thumbnail = new File(resultUri.getPath());
                Glide.with(PersonalDetailActivity.this).load(file_thumbnail).into(iv_profile);

                profileImage = String.valueOf(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
            {
                // The crop error is reported, and the previous photo stays.
                Exception error = result.getError();
                Toast.makeText(PersonalDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes the bitmap as PNG, and the quality value 90 has no effect for PNG. The result is null
     * when the folder cannot be created or the write fails.
     */
    private File storeImage(Bitmap image)
    {
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null)
        {
            Log.d("SAVE_IMAGE::::", "Error creating media file, check storage permissions: ");
            return null;
        }
        try (FileOutputStream fos = new FileOutputStream(pictureFile))
        {
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
        } catch (FileNotFoundException e)
        {
            Log.d("SAVE_IMAGE::::", "File not found: " + e.getMessage());
            return null;
        } catch (IOException e)
        {
            Log.d("SAVE_IMAGE::::", "Error accessing file: " + e.getMessage());
            return null;
        }
        return pictureFile;
    }

    /**
     * Builds a path under external storage at Android/data/<package>/Files. The current time in
     * milliseconds is used in the name, so each capture gets a new file.
     */
    private File getOutputMediaFile()
    {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + "/Android/data/"
                + getApplicationContext().getPackageName()
                + "/Files");
        if (!mediaStorageDir.exists())
        {
            // When the folder cannot be created the result is null, and storeImage logs this and
            // returns null.
            if (!mediaStorageDir.mkdirs())
            {
                return null;
            }
        }
        File mediaFile;
        String mImageName = "Roudios_" + System.currentTimeMillis() + ".jpg";
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);

        return mediaFile;
    }

    /**
     * Fields are checked in this order: name, email present, email format, age. The first one that
     * fails shows its toast and nothing is sent. Age is only checked for being non-empty.
     */
    private void addPersonalDetail()
    {
        if (communication.isNetworkConnected())
        {
            if (edit_full_name.getText().toString().trim().isEmpty())
            {
                Toast.makeText(PersonalDetailActivity.this, "Please Enter FullName", Toast.LENGTH_SHORT).show();
            } else if (edit_email.getText().toString().trim().isEmpty())
            {
                Toast.makeText(PersonalDetailActivity.this, "Please Enter Email", Toast.LENGTH_SHORT).show();
            } else if (!isValidEmail(edit_email.getText().toString().trim()))
            {
                Toast.makeText(PersonalDetailActivity.this, "Enter Valid Email", Toast.LENGTH_SHORT).show();
            } else if (edit_age.getText().toString().trim().isEmpty())
            {
                Toast.makeText(PersonalDetailActivity.this, "Enter Age", Toast.LENGTH_SHORT).show();
            } else
            {
                HashMap<String, String> params = new HashMap<>();
                params.put("action", "add_personal_details");
                params.put("user_id", SessionManager.getUserID());
                params.put("fullname", edit_full_name.getText().toString().trim());
                params.put("email", edit_email.getText().toString().trim());
                params.put("gender", genderCode);
                params.put("age", edit_age.getText().toString().trim());

                // Without a photo this is a plain form POST. With one, the compressed copy goes as
                // the "profile_image" part.
                if (file_thumbnail == null)
                {
                    communication.callPOST(params);
                } else
                {
                    try
                    {
                        File compressedImage = new Compressor(PersonalDetailActivity.this).compressToFile(file_thumbnail);
                        Log.e("profile", String.valueOf(compressedImage));

                        // The compressed path is saved to the session before the request runs, so
                        // it stays saved even if the server later rejects the request.
                        SessionManager.saveProfileImg(String.valueOf(compressedImage));
                        communication.callPOST(params, new PART("profile_image", compressedImage));
                    } catch (IOException e)
                    {
                        Toast.makeText(PersonalDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else
        {
            Toast.makeText(PersonalDetailActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isValidEmail(CharSequence target)
    {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void initUI()
    {
        ll_submit = findViewById(R.id.ll_submit);
        iv_profile = findViewById(R.id.iv_profile);
        iv_edit = findViewById(R.id.iv_edit);
        iv_male = findViewById(R.id.iv_male);
        iv_female = findViewById(R.id.iv_female);
        edit_full_name = findViewById(R.id.edit_full_name);
        edit_email = findViewById(R.id.edit_email);
        edit_age = findViewById(R.id.edit_age);

        ll_submit.setOnClickListener(this);
        // iv_edit opens the cropper. The picker and camera methods are not wired to any view here.
        iv_edit.setOnClickListener(this);
        iv_male.setOnClickListener(this);
        iv_female.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.ll_submit:
                addPersonalDetail();
                break;

            case R.id.iv_edit:
                // With no source URI given, the cropper lets the user choose an image first. Its
                // result comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);
                break;

            case R.id.iv_female:
                iv_male.setImageDrawable(getResources().getDrawable(R.drawable.ic_male_not_selected));
                iv_female.setImageDrawable(getResources().getDrawable(R.drawable.ic_female_selected));

                gender = "Female";
                // Female maps to "1", the same code the fetch reply uses for any gender value
                // other than "0".
                genderCode = "1";

                break;

            case R.id.iv_male:
                iv_male.setImageDrawable(getResources().getDrawable(R.drawable.ic_male_selected));
                iv_female.setImageDrawable(getResources().getDrawable(R.drawable.ic_female_not_selected));
                gender = "Male";
                // Male maps to "0", which is the only value the fetch reply treats as male.
                genderCode = "0";

                break;
        }
    }

    @Override
    public void OnCallBackSuccess(String action, JSONObject response)
    {
        try
        {
            // A false status is ignored for both actions, with no message to the user.
            if (response.getBoolean("status"))
            {
                if (action.equalsIgnoreCase("get_personal_details"))
                {
                    JSONObject jsonObject = response.getJSONObject("user_details");

                    // getString throws if a key is missing. Fields set before that point keep
                    // their new values, and the rest, including gender, are skipped.
                    edit_full_name.setText(jsonObject.getString("fullname"));
                    edit_email.setText(jsonObject.getString("email"));
                    edit_age.setText(jsonObject.getString("age"));

                    // Only "0" means male. Any other value, including an empty one, selects female
                    // and sets the code to "1".
                    if (jsonObject.getString("gender").equalsIgnoreCase("0"))
                    {
                        iv_male.setImageDrawable(getResources().getDrawable(R.drawable.ic_male_selected));
                        iv_female.setImageDrawable(getResources().getDrawable(R.drawable.ic_female_not_selected));

                        gender = "Male";
                        genderCode = "0";
                    } else
                    {
                        iv_male.setImageDrawable(getResources().getDrawable(R.drawable.ic_male_not_selected));
                        iv_female.setImageDrawable(getResources().getDrawable(R.drawable.ic_female_selected));

                        gender = "Female";
                        genderCode = "1";
                    }

                    profileImage = jsonObject.getString("profile_image");
                    Glide.with(PersonalDetailActivity.this).load(jsonObject.getString("profile_image")).into(iv_profile);
                } else
                {
                    // Any successful reply other than the fetch, which here is the save, marks the
                    // session logged in. It then replaces this screen with MainActivity.
                    SessionManager.setLogged(true);

                    GoTo.startWithFinish(PersonalDetailActivity.this, MainActivity.class);
                }
            }
        } catch (Exception e)
        {
            // JSON errors are only printed, and the screen stays as it is.
            e.printStackTrace();
        }
    }

    /**
     * Network failures are ignored here, so the user gets no feedback.
     */
    @Override
    public void OnCallBackError(String action, String message)
    {

    }
}
