/*
 * Shows a grid of image sources in a dialog and reports the one the user taps. The strings arrive
 * through the one-argument constructor, which also saves them in the fragment arguments.
 * onViewCreated reads them back from there when the field is empty, which is the case after the
 * system rebuilds the dialog through the no-argument constructor. Each grid cell loads its string
 * with Glide, and a tap dismisses the dialog before passing that string to the registered
 * listener.
 */
package dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.dorvolio.king.MyApp;
import com.dorvolio.king.R;

import app.core.BounceAnimator;

public class EmojiPickerDialog extends DialogFragment {

    /**
     * Set only through setEmojiSelectedListener and not saved in the arguments, so a recreated
     * dialog only dismisses on taps until a listener is set again.
     */
    private EmojiSelectedListener listener;
    private String[] emojis;

    /**
     * Adapts the string array for the grid; cells are looked up by position alone, since getItem
     * and getItemId return fixed values.
     */
    class EmojiGridAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private String[] emojis;

        public EmojiGridAdapter(String[] emojis, Context context) {
            this.emojis = emojis;
            this.context = context;
            inflater = (LayoutInflater.from(context));
        }

        @Override
        public int getCount() {
            return emojis.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Inflates a cell only when the grid has no recycled view to reuse; a reused cell is
            // reloaded with the string for the new position.
            if (view == null) {
                view = inflater.inflate(R.layout.imageview, viewGroup, false);
            }

            ImageView imageView = view.findViewById(R.id.imageView1);
            Glide.with(MyApp.getAppContext())
                    .load(emojis[position])
            .into(imageView);
            return view;
        }
    }

    public EmojiPickerDialog() {
        setStyle(STYLE_NORMAL, R.style.dialogThemeNew);
    }


    /**
     * position indexes the same array the adapter was built from, so it selects the string shown
     * in the tapped cell.
     */
    private void onEmojiItemClick(AdapterView parent, View view, int position, long id) {
        dismiss();
        if (listener != null) {
            listener.onEmojiSelected(emojis[position]);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ImageView) view.findViewById(R.id.cancleChatDialogPreDef))
                .setOnClickListener(v -> this.bindCancelListener(v));

        GridView gridView = view.findViewById(R.id.gridView);
        if (emojis == null) {
            // recreated by the system through the no-argument constructor
            emojis = requireArguments().getStringArray("emojis");
        }
        gridView.setAdapter(new EmojiGridAdapter(emojis, getContext()));
        gridView.setOnItemClickListener((parent, view1, position, id) -> onEmojiItemClick(parent, view1, position, id));

    }

    /**
     * The grid needs emojis by onViewCreated; this constructor sets them, and keeps them in the
     * arguments for a dialog the system recreates.
     */
    public EmojiPickerDialog(String[] emojis) {
        // Style 0 is STYLE_NORMAL, the same style the no-argument constructor sets.
        setStyle(0, R.style.dialogThemeNew);
        this.emojis = emojis;
        Bundle arguments = new Bundle();
        arguments.putStringArray("emojis", emojis);
        setArguments(arguments);
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    /**
     * Starts a circular reveal on the button and hands onCancelClicked to BounceAnimator as its
     * callback.
     */
    private void bindCancelListener(View buttonView) {
        BounceAnimator.playCircularReveal(buttonView, (button) -> this.onCancelClicked(button));
    }

    public void setEmojiSelectedListener(EmojiSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.emoji_dialog, container, false);
    }

    public interface EmojiSelectedListener {
        void onEmojiSelected(String emojiResource);
    }
}
