/*
 * Dialog showing the account attached to a medicine or nurse request. Both public factories reduce
 * the request to its User and store it as a serializable argument, so it is kept if the fragment
 * is recreated; onCreate reads it back and init fills the views. The picture is loaded with
 * Picasso from the media URL plus the image path, asking for the thumbnail, with a placeholder on
 * error. onResume sizes the window each time it resumes.
 */
package com.obrelia.ekshefly.view.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.MedicineRequest;
import com.obrelia.ekshefly.entities.NurseRequest;
import com.obrelia.ekshefly.entities.User;
import com.obrelia.ekshefly.retrofit.service.ApiService;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Dialog showing the pharmacy or nurse account that answered a request: picture, name and phone.
 */
public class ProfileFragment extends DialogFragment {
    /**
     * Read from the arguments in onCreate, which runs before onCreateView, so init can use it.
     */
    User user;
    TextView nameText, phoneText;
    CircleImageView userImage;
    ImageView closeImage;

    public static ProfileFragment newInstance(MedicineRequest medicineRequest) {
        return newInstance(medicineRequest.getPharmacyUser());
    }

    public static ProfileFragment newInstance(NurseRequest nurseRequest) {
        return newInstance(nurseRequest.getNurseUser());
    }

    /**
     * Private, so callers go through one of the request overloads; the key "user" must match the
     * one onCreate reads.
     */
    private static ProfileFragment newInstance(User user) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putSerializable("user", user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = (User) getArguments().getSerializable("user");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        init(view);
        action();
        return view;
    }

    private void init(View view) {
        nameText = view.findViewById(R.id.profile_name_text);
        phoneText = view.findViewById(R.id.profile_phone_text);
        userImage = view.findViewById(R.id.profile_user_image);
        closeImage = view.findViewById(R.id.profile_close_image);
        // A request read before its answer has no account yet; the dialog then stays empty.
        if (user != null) {
            nameText.setText(user.getName());
            phoneText.setText(user.getPhone());
            if (user.getImageUrl() != null) {
                // The path is joined to the media URL as plain text, e.g. a media URL "base/" and
                // path "p.jpg" load "base/p.jpg?thumb=true"; on a load error the sign_person
                // drawable is shown.
                Picasso.get().load(new ApiService().getMediaUrl() + user.getImageUrl() + "?thumb=true")
                        .error(R.drawable.sign_person)
                        .into(userImage);
            }
        }
    }

    private void action() {
        closeImage.setOnClickListener((View view) -> this.dismiss());
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        // 75% of the display width with the height wrapping the content, e.g. a 1440-pixel-wide
        // display gives a 1080-pixel-wide dialog, centred.
        window.setLayout((int) (size.x * 0.75), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        super.onResume();
    }
}
