/*
 * Shows the signed-in user's profile: onCreateView inflates the layout, builds a Communication
 * bound to this fragment as its callback listener, looks up the views and posts a profile_view
 * request keyed by the stored user ID. The reply arrives in OnCallBackSuccess, which fills the
 * text views, loads the photo with Glide and picks a gender icon. onResume posts the same request
 * again, so the screen is refreshed each time the fragment comes back to the foreground, such as
 * after EditProfileActivity closes.
 */
package com.obrania.cabmaster.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.obrania.cabmaster.R;
import com.obrania.cabmaster.activity.EditProfileActivity;
import com.obrania.cabmaster.helpers.GoTo;
import com.obrania.cabmaster.helpers.SessionManager;
import com.obrania.cabmaster.retrofit.Communication;
import com.obrania.cabmaster.retrofit.interfaces.OnCallBackListener;

import java.util.HashMap;

import org.json.JSONObject;

public class ProfileFragment extends Fragment implements OnCallBackListener {

    private ImageView iv_edit, iv_gender, iv_profil;
    private LinearLayout ll_edit;
    private TextView tv_user_name, tv_mobile, tv_email, tv_age, tv_gender;
    private Communication communication;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Must be created before getUserProfile runs, since that method calls it; passing this
        // routes replies to OnCallBackSuccess.
        communication = new Communication(getActivity(), this);
        initUI(view);
        getUserProfile();
        return view;
    }

    private void getUserProfile() {
        // Without a connection nothing is sent, and the views keep whatever they last showed.
        if (communication.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("action", "profile_view");
            map.put("user_id", SessionManager.getUserID());
            communication.callPOST(map);
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void initUI(View view) {
        ll_edit = view.findViewById(R.id.ll_edit);
        iv_edit = view.findViewById(R.id.iv_edit);
        iv_gender = view.findViewById(R.id.iv_gender);
        iv_profil = view.findViewById(R.id.iv_profil);
        tv_user_name = view.findViewById(R.id.tv_user_name);
        tv_mobile = view.findViewById(R.id.tv_mobile);
        tv_email = view.findViewById(R.id.tv_email);
        tv_age = view.findViewById(R.id.tv_age);
        tv_gender = view.findViewById(R.id.tv_gender);

        ll_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoTo.start(getActivity(), EditProfileActivity.class);
            }
        });
    }

    /**
     * Acts only when status is true; a false status leaves the views unchanged. Each field is read
     * with getString, so a missing key throws, is caught below and stops the update part way:
     * fields set before it stay filled and later ones keep their old text.
     */
    @Override
    public void OnCallBackSuccess(String action, JSONObject response) {
        Log.e("response_data", response.toString());
        try {
            if (response.getBoolean("status")) {
                JSONObject profile = response.getJSONObject("data");
                tv_user_name.setText(profile.getString("fullname"));
                tv_mobile.setText(profile.getString("mobile"));
                tv_age.setText(profile.getString("age"));
                tv_email.setText(profile.getString("email"));
                String path = profile.getString("profile");
                Glide.with(getActivity()).load(path).into(iv_profil);
                tv_gender.setText(profile.getString("gender"));
                // The match ignores case, so "male" or "MALE" gets the male icon; any other value,
                // including an empty one, gets the female icon.
                if (profile.getString("gender").equalsIgnoreCase("Male")) {
                    iv_gender.setImageDrawable(getResources().getDrawable(R.drawable.ic_male_selected));
                } else {
                    iv_gender.setImageDrawable(getResources().getDrawable(R.drawable.ic_female_selected));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnCallBackError(String action, String error) {

    }

    /**
     * Runs after onCreateView on the first display as well as on each return to this fragment, so
     * the request is sent again each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        getUserProfile();
    }
}
