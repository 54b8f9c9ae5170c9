/*
 * Hosts the app's main screen: a title bar, a profile picture and name, a call button, and a
 * four-tab bottom menu that swaps fragments inside ll_container. On creation it asks for
 * CALL_PHONE through Dexter, builds a Communication object with itself as the reply listener, and
 * posts the app_check, contact_us and get_user_data requests. Replies come back to
 * OnCallBackSuccess, which picks a branch by action to fill the photo and name, store the support
 * number, or show an update dialog. Menu taps replace the hosted fragment and move the highlight,
 * and onResume refreshes the user data each time the screen returns.
 */
package com.obrania.cabmaster.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.obrania.cabmaster.R;
import com.obrania.cabmaster.fragments.AddRideFragment;
import com.obrania.cabmaster.fragments.MyRideFragment;
import com.obrania.cabmaster.fragments.ProfileFragment;
import com.obrania.cabmaster.fragments.ShareRideFragment;
import com.obrania.cabmaster.helpers.SessionManager;
import com.obrania.cabmaster.retrofit.Communication;
import com.obrania.cabmaster.retrofit.interfaces.OnCallBackListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * One instance serves both as the click handler for the menu and call views and as the listener
 * for network replies.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, OnCallBackListener {

    /**
     * Assigned in initUI. In order, the four tabs show ShareRideFragment, MyRideFragment,
     * ProfileFragment and AddRideFragment.
     */
    public static ImageView iv_menu1;
    public static ImageView iv_menu2;
    public static ImageView iv_menu3;
    public static ImageView iv_menu4;
    public ImageView iv_call;
    private ImageView iv_profile;
    private LinearLayout ll_container;
    private FragmentManager manager;
    /**
     * Reassigned on every tab tap. Each tap begins and commits its own fresh transaction.
     */
    private FragmentTransaction transaction;
    private TextView tv_title;
    private TextView tv_user_name;
    /**
     * Only logged. versionName is the value compared against the server's isupdate.
     */
    private int versionCode;
    private String versionName;
    private String contactUS;
    private Communication communication;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        try {
            // Flags 0 asks for the plain package info of this app itself. If the lookup fails,
            // versionName stays null.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            Log.e("versionName", "" + versionName);
            Log.e("versionCode", "" + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Dexter.withActivity(this).withPermissions(android.Manifest.permission.CALL_PHONE).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // A plain denial is silent. Only a permanent denial shows a toast, since the
                // system will not prompt again.
                if (!report.areAllPermissionsGranted()) {
                    if (report.isAnyPermissionPermanentlyDenied()) {
                        Toast.makeText(MainActivity.this, "Permission Needed", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, final PermissionToken token) {
                // Continues straight to the system prompt without showing any rationale of its
                // own.
                token.continuePermissionRequest();
            }
        }).check();
        // Must be created before checkAppVersion, getContact and getUserData, which all post
        // through it. This activity is passed as the listener that receives every reply.
        communication = new Communication(this, this);
        initUI();
        checkAppVersion();
        getContact();
        // onResume also calls getUserData. On the first launch get_user_data is therefore sent
        // twice, once here and once when the activity resumes.
        getUserData();
        // The manager is fetched after the requests are sent but before any tab can be tapped, and
        // every onClick tab case depends on it.
        manager = getSupportFragmentManager();
        // On recreation the fragment manager restores the fragment that was showing. Adding
        // ShareRideFragment again would place a second copy in the container.
        if (bundle == null) {
            transaction = manager.beginTransaction();
            transaction.add(R.id.ll_container, new ShareRideFragment()).commit();
        }
    }

    /**
     * Unlike getUserData, this sends without checking the network first.
     */
    private void getContact() {
        // Carries no user_id, unlike the other requests here.
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "contact_us");
        communication.callPOST(params);
    }

    private void checkAppVersion() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "app_check");
        params.put("user_id", SessionManager.getUserID());
        communication.callPOST(params);
    }

    private void showUpdate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        final String appPackageName = getPackageName();
        // Not cancelable and with only a positive button, so back presses and outside taps cannot
        // dismiss it. The user's only way out is Update.
        builder.setMessage("New version of application is available now. Please update.").setCancelable(false).setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Closes this activity and the ones below it in the task, then opens the Play
                // Store listing built from this app's package name.
                MainActivity.this.finishAffinity();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                MainActivity.this.startActivity(intent);
            }
        });
        builder.create().show();
    }

    private void getUserData() {
        // If there is no connection, only a toast is shown and nothing is sent, so no
        // get_user_data reply will arrive.
        if (communication.isNetworkConnected()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "get_user_data");
            params.put("user_id", SessionManager.getUserID());
            communication.callPOST(params);
            return;
        }
        Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
    }

    /**
     * Its reply is handled in the dashboard_data branch, which reads the user under the key
     * userdata rather than data.
     */
    private void getDashBoard() {
        if (communication.isNetworkConnected()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("action", "dashboard_data");
            params.put("user_id", SessionManager.getUserID());
            communication.callPOST(params);
            return;
        }
        Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
    }

    private void initUI() {
        iv_call = findViewById(R.id.iv_call);
        tv_title = findViewById(R.id.tv_title);
        tv_user_name = findViewById(R.id.tv_user_name);
        ll_container = findViewById(R.id.ll_container);
        iv_menu1 = findViewById(R.id.iv_menu1);
        iv_menu2 = findViewById(R.id.iv_menu2);
        iv_menu3 = findViewById(R.id.iv_menu3);
        iv_menu4 = findViewById(R.id.iv_menu4);
        iv_profile = findViewById(R.id.iv_profile);
        // The first screen is titled Dashboard, while tapping the first tab later sets the title
        // to Home.
        tv_title.setText("Dashboard");
        iv_menu1.setOnClickListener(this);
        iv_menu2.setOnClickListener(this);
        iv_menu3.setOnClickListener(this);
        iv_menu4.setOnClickListener(this);
        iv_call.setOnClickListener(this);
        // Tab highlight scheme: the active tab gets its _active icon and background #FFC942, and
        // the rest get _deactive icons and #FFD159. Every onClick tab case repeats this scheme for
        // its own tab.
        iv_menu1.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu1_active));
        iv_menu2.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu2_deactive));
        iv_menu3.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu3_deactive));
        iv_menu4.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu4_deactive));
        iv_menu1.setBackgroundColor(Color.parseColor("#FFC942"));
        iv_menu2.setBackgroundColor(Color.parseColor("#FFD159"));
        iv_menu3.setBackgroundColor(Color.parseColor("#FFD159"));
        iv_menu4.setBackgroundColor(Color.parseColor("#FFD159"));
    }

    @Override
    public void onClick(View view) {
        // Each tab case returns after committing its fragment and restyling the menu. Any other
        // view falls through to default and does nothing.
        switch (view.getId()) {
            case R.id.iv_call:
                // CALL_PHONE is requested in onCreate. If it was refused, or no support number
                // has arrived yet, the tap does nothing here and no new request is made.
                if (contactUS != null && checkSelfPermission(android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contactUS)));
                }
                return;
            case R.id.iv_menu1:
                // replace removes whatever fragment is in the container. Tapping the tab that is
                // already showing still builds and commits a new instance.
                transaction = manager.beginTransaction();
                transaction.replace(R.id.ll_container, new ShareRideFragment()).commit();
                iv_menu1.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu1_active));
                iv_menu2.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu2_deactive));
                iv_menu3.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu3_deactive));
                iv_menu4.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu4_deactive));
                iv_menu1.setBackgroundColor(Color.parseColor("#FFC942"));
                iv_menu2.setBackgroundColor(Color.parseColor("#FFD159"));
                iv_menu3.setBackgroundColor(Color.parseColor("#FFD159"));
                iv_menu4.setBackgroundColor(Color.parseColor("#FFD159"));
                tv_title.setText("Home");
                return;
            case R.id.iv_menu2:
                transaction = manager.beginTransaction();
                transaction.replace(R.id.ll_container, new MyRideFragment()).commit();
                iv_menu1.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu1_deactive));
                iv_menu2.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu2_active));
                iv_menu3.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu3_deactive));
                iv_menu4.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu4_deactive));
                iv_menu1.setBackgroundColor(Color.parseColor("#FFD159"));
                iv_menu2.setBackgroundColor(Color.parseColor("#FFC942"));
                iv_menu3.setBackgroundColor(Color.parseColor("#FFD159"));
                iv_menu4.setBackgroundColor(Color.parseColor("#FFD159"));
                tv_title.setText("My Ride");
                return;
            case R.id.iv_menu3:
                transaction = manager.beginTransaction();
                transaction.replace(R.id.ll_container, new ProfileFragment()).commit();
                iv_menu1.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu1_deactive));
                iv_menu2.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu2_deactive));
                iv_menu3.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu3_active));
                iv_menu4.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu4_deactive));
                iv_menu1.setBackgroundColor(Color.parseColor("#FFD159"));
                iv_menu2.setBackgroundColor(Color.parseColor("#FFD159"));
                iv_menu3.setBackgroundColor(Color.parseColor("#FFC942"));
                iv_menu4.setBackgroundColor(Color.parseColor("#FFD159"));
                tv_title.setText("Profile Details");
                return;
            case R.id.iv_menu4:
                transaction = manager.beginTransaction();
                transaction.replace(R.id.ll_container, new AddRideFragment()).commit();
                iv_menu1.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu1_deactive));
                iv_menu2.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu2_deactive));
                iv_menu3.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu3_deactive));
                iv_menu4.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu4_active));
                iv_menu1.setBackgroundColor(Color.parseColor("#FFD159"));
                iv_menu2.setBackgroundColor(Color.parseColor("#FFD159"));
                iv_menu3.setBackgroundColor(Color.parseColor("#FFD159"));
                iv_menu4.setBackgroundColor(Color.parseColor("#FFC942"));
                tv_title.setText("Add Ride Request");
                return;
            default:
        }
    }

    /**
     * Replies are told apart only by action, the "action" value sent in each callPOST map.
     */
    @Override
    public void OnCallBackSuccess(String action, JSONObject response) {
        try {
            if (action.equalsIgnoreCase("dashboard_data")) {
                // getBoolean throws if status is missing, and the throw lands in the catch below.
                // A false status leaves the photo and name unchanged.
                if (response.getBoolean("status")) {
                    JSONObject jsonObject = response.getJSONObject("userdata");
                    String profileImage = jsonObject.getString("profile_image");
                    // Glide fetches the image URL in the background and sets it into iv_profile
                    // when it loads.
                    Glide.with(this).load(profileImage).into(iv_profile);
                    tv_user_name.setText(jsonObject.getString("username"));
                }
            } else if (action.equalsIgnoreCase("get_user_data")) {
                if (response.getBoolean("status")) {
                    // get_user_data replies nest the user under data, while dashboard_data uses
                    // userdata. Both read profile_image and username.
                    JSONObject data = response.getJSONObject("data");
                    String profileImage = data.getString("profile_image");
                    Glide.with(this).load(profileImage).into(iv_profile);
                    tv_user_name.setText(data.getString("username"));
                }
            } else if (action.equalsIgnoreCase("contact_us")) {
                if (response.getBoolean("status")) {
                    // contactUS is assigned only here. Until a successful contact_us reply arrives
                    // it stays null, and the call button does nothing.
                    contactUS = response.getString("contact");
                }
            } else {
                // App version check: prompt for an update when the server version differs
                String isUpdate = response.getString("isupdate");
                // The three results are discarded. Each get still throws JSONException when its
                // key is missing or of the wrong type, which skips the version comparison below.
                response.getInt("isdefault");
                response.getString("isdefaultmsg");
                response.getInt("isdefaultbutton");
                // The check is a plain case-insensitive string match, not an ordering. With
                // versionName 1.2, an isupdate of 1.2 shows nothing, while 1.3 or 1.1 both show
                // the dialog. A null versionName never matches, so the dialog shows.
                if (!isUpdate.equalsIgnoreCase(versionName)) {
                    showUpdate();
                }
            }
        } catch (Exception e) {
            // Changes made before the failing read are kept. For example, if username is missing,
            // the photo is already loading but the name keeps its old text.
            e.printStackTrace();
        }
    }

    @Override
    public void OnCallBackError(String action, String message) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first launch and again each time the activity returns to the
        // foreground. The name and photo are refreshed on every such return.
        getUserData();
    }
}
