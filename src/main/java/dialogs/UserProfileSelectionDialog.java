/*
 * Lets the user edit a display name and pick an avatar from the app's Guest assets, with a country
 * spinner preset from the SIM country. newInstance puts the current name and photo in the
 * arguments. onViewCreated reads them as both the original and the working values, so
 * onSaveClicked can send only the changed fields to the server helper. A tap on the avatar grid
 * replaces the working photo with the tapped asset's file name and reloads the preview. The dialog
 * fills the screen, has a transparent background and ignores back presses and outside taps; every
 * dismissal reports true to the dismiss listener.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chess.ui.ChessActivity;

import com.bumptech.glide.Glide;
import com.dorvolio.king.MyApp;

import app.databinding.ImageViewBinding;
import app.databinding.UserProfileSelectionDialogBinding;

import callbacks.ResultCallback;

import app.core.AppHelper;
import app.core.BounceAnimator;
import app.core.ImageLoader;

import consent.Country;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class UserProfileSelectionDialog extends DialogFragment {
    String name;
    String photoUrl;
    String originalPhotoUrl;
    String originalName;
    GestureDetector gestureDetector;

    /**
     * Holds the code of the country the spinner last reported as selected.
     */
    private String selectedCountryCode;

    /**
     * Set to true by cancel and false by save; onDismiss does not pass it on.
     */
    private boolean cancelled;
    private ResultCallback<Boolean> dismissListener;
    private ProfileChangeListener profileChangeListener;

    UserProfileSelectionDialogBinding binding;

    /**
     * Factory method to create a new instance with arguments.
     */
    public static UserProfileSelectionDialog newInstance(String name, String photoUrl) {
        UserProfileSelectionDialog dialog = new UserProfileSelectionDialog();
        Bundle args = new Bundle();
        // onViewCreated reads these same keys, "name" and "photo", back.
        args.putString("name", name);
        args.putString("photo", photoUrl);
        dialog.setArguments(args);
        return dialog;
    }

    private final AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // The spinner's adapter holds Country objects, so this cast matches the list set in
            // setupCountrySpinner.
            Country country = (Country) adapterView.getItemAtPosition(i);
            selectedCountryCode = country.getCode();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // no action needed
        }
    };

    private void setupCountrySpinner() {
        List<Country> countryList = AppHelper.getCountryCodes();
        ArrayAdapter<Country> spinnerArrayAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, countryList);

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.countrySpinner.setAdapter(spinnerArrayAdapter);
        binding.countrySpinner.setOnItemSelectedListener(countrySelectedListener);

        String userCountryCode = AppHelper.getSimCountry();
        Log.d("UserProfileSelectionDia",
                "detectCountryCodeAndSetInSpinner: userCountryCode:" + userCountryCode);

        // Matching is by display name. The SIM code becomes a Locale whose country name, in the
        // device's default language, is compared case-insensitively with each Country name, and
        // the first match wins. With no match, the spinner keeps its default first item.
        for (int i = 0; i < countryList.size(); i++) {
            Country country = countryList.get(i);
            if (country.getName().equalsIgnoreCase(new Locale("", userCountryCode).getDisplayCountry())) {
                binding.countrySpinner.setSelection(i);
                break;
            }
        }
    }

    private void onCancelClicked(View view) {
        cancelled = true;
        dismiss();
    }


    private void onSaveClicked(View view) {
        cancelled = false;
        name = binding.nameEditText.getText().toString();
        Map<String, Object> map = new HashMap<>();
        // Only changed fields go into the map. When nothing changed, the map is empty but is still
        // sent.
        if (!Objects.equals(name, this.originalName)) {
            map.put("name", name);
        }

        if (!Objects.equals(photoUrl, this.originalPhotoUrl)) {
            map.put("photoUrl", photoUrl);
        }
        // The listener receives both values whether or not they changed.
        if (profileChangeListener != null) {
            profileChangeListener.onProfileChanged(name, photoUrl);
        }
        ChessActivity.getInstance().getServerHelper().updateUserProfileToServer(map, false);
        dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The no-title feature is requested here, before the fragment's view becomes the
            // dialog content, because window features can't be requested once content is set.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        // Back presses and outside taps do not close the dialog; only the cancel and save handlers
        // do.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = UserProfileSelectionDialogBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binding once the view is gone; any use of binding after this point throws.
        binding = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.dismissListener != null) {
            this.dismissListener.onResult(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Get existing layout params for the window
        if (getDialog() == null) {
            return;
        }

        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }

        // The params are read from the window and written back whole, so only width and height
        // change.
        WindowManager.LayoutParams params = window.getAttributes();

        // Assign window properties to fill the screen
        params.width = ChessActivity.getInstance().getScreenWidth();
        params.height = ChessActivity.getInstance().getScreenHeight();
        window.setAttributes(params);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BounceAnimator.setRevealOnClick(binding.cancelImageView, (button) -> this.onCancelClicked(button));
        BounceAnimator.setRevealOnClick(binding.saveButton, (button) -> this.onSaveClicked(button));

        Bundle bundle = getArguments();
        // Without arguments, the dialog falls back to "Chess King" and "dp_icon.png".
        String name = bundle == null ? "Chess King" : bundle.getString("name");

        String photo;
        if (bundle == null) {
            photo = "dp_icon.png";
        } else {
            photo = bundle.getString("photo");
        }
        // onSaveClicked compares against these originals to decide which fields to send.
        this.originalName = name;
        this.originalPhotoUrl = photo;

        this.name = name;
        this.photoUrl = photo;

        binding.nameEditText.setText(name);
        ImageLoader.loadAvatar(getContext(), binding.profileImage, this.photoUrl);
        setupCountrySpinner();

        // Because onSingleTapUp returns true, the detector reports true on the release of a single
        // tap, which is when a grid cell counts as picked.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        try {
            // Lists the file names in the Guest asset folder. An IOException here skips the whole
            // grid setup.
            String[] files = getActivity().getAssets().list("Guest");
            for (int i = 0; i < files.length; i++) {
            }

            // Three columns, with one cell per asset name.
            binding.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            binding.recyclerView.setAdapter(new AssetPhotoAdapter(files));
            binding.recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                    try {
                        View childView = rv.findChildViewUnder(e.getX(), e.getY());
                        // The detector only sees events that land on a child. Other events make
                        // this return false, so the grid can still scroll.
                        if (childView != null && gestureDetector.onTouchEvent(e)) {
                            int position = rv.getChildAdapterPosition(childView);
                            photoUrl = ((AssetPhotoAdapter) rv.getAdapter()).getAssetName(position);
                            ImageLoader.loadAvatar(getContext(), binding.profileImage, photoUrl);

                            Log.d("UserProfileSelectionDia",
                                    "onInterceptTouchEvent: position:" + position);
                            // Returning true intercepts the event, so the grid itself does not
                            // handle the tap.
                            return true;
                        }
                    } catch (Exception ex) {
                        // Any failure while picking is logged, and the event is then passed on to
                        // the grid.
                        Log.d("UserProfileSelectionDia",
                                "onInterceptTouchEvent: " + ex.getMessage());
                    }
                    return false;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setDismissListener(ResultCallback<Boolean> listener) {
        this.dismissListener = listener;
    }

    public void setProfileChangeListener(ProfileChangeListener listener) {
        this.profileChangeListener = listener;
    }

    public interface ProfileChangeListener {
        void onProfileChanged(String name, String photoUrl);
    }

    /**
     * Shows each Guest asset by building an android_asset URI for Glide; each position maps
     * directly to the names array from the asset listing.
     */
    static class AssetPhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {
        private final String[] assetNames;

        public AssetPhotoAdapter(String[] assetNames) {
            this.assetNames = assetNames;
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates through the activity's inflater without the parent view group.
            ImageViewBinding binding = ImageViewBinding.inflate(ChessActivity.getInstance().getLayoutInflater());
            return new PhotoViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
            String url = "file:///android_asset/Guest/" + assetNames[position];
            Glide.with(MyApp.getAppContext()).load(Uri.parse(url))
                    .into(holder.avatarImage);
        }

        @Override
        public int getItemCount() {
            return assetNames.length;
        }

        /**
         * Throws for a position outside the array, such as -1 for a child without an adapter
         * position; the touch handler catches this.
         */
        public String getAssetName(int position) {
            return assetNames[position];
        }
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarImage;

        public PhotoViewHolder(ImageViewBinding binding) {
            // Uses the binding's root as the item view and keeps its image view for
            // onBindViewHolder.
            super(binding.getRootView());
            this.avatarImage = binding.imageView;
        }

    }
}
