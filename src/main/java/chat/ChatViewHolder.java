/*
 * Fills one RecyclerView chat row from a ChatMessage2. The constructor looks up the name and text
 * views, the bubble, its container and the two arrow frames once, and resolves the sent and
 * received colors. bind sets the name and text, then compares the message's uid with the signed-in
 * Firebase user taken from the helper to decide which side the row sits on. setAlignment picks the
 * visible arrow and gravity, then paints the bubble and both arrows with one color. An exception
 * from the auth lookup or the drawable casts is logged locally and to Crashlytics rather than
 * thrown, so a recycled row can keep its previous alignment and colors.
 */
package chat;

import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvolio.king.R;
import com.google.firebase.auth.FirebaseUser;

import app.core.ServerLogInHelper;

public class ChatViewHolder extends RecyclerView.ViewHolder {
    private final TextView messageText;
    private final TextView nameText;
    private final FrameLayout rightArrow;
    private final FrameLayout leftArrow;
    private final RelativeLayout messageContainer;
    private final LinearLayout messageBubble;
    /**
     * Both colors are resolved from resources once per holder, so each bind reuses the ints
     * instead of looking them up again.
     */
    private final int sentColor;
    private final int receivedColor;
    /**
     * Source of the FirebaseAuth instance; in this class it is read only in bind.
     */
    private ServerLogInHelper viewModel;

    public ChatViewHolder(View itemView, ServerLogInHelper application) {
        super(itemView);

        viewModel = application;
        nameText = itemView.findViewById(R.id.name_text);
        messageText = itemView.findViewById(R.id.message_text);
        leftArrow = itemView.findViewById(R.id.left_arrow);
        rightArrow = itemView.findViewById(R.id.right_arrow);
        messageContainer = itemView.findViewById(R.id.message_container);
        messageBubble = itemView.findViewById(R.id.message);
        sentColor = androidx.core.content.ContextCompat.getColor(itemView.getContext(), R.color.material_green_300);
        receivedColor = androidx.core.content.ContextCompat.getColor(itemView.getContext(), R.color.material_gray_300);
    }

    private void setMessageText(String text) {
        messageText.setText(text);
    }

    private void setNameText(String text) {
        nameText.setText(text);
    }

    // Own messages sit on the right in green, others on the left in gray
    private void setAlignment(boolean isMe) {
        int color;
        GradientDrawable gradientDrawable;
        if (isMe) {
            color = sentColor;
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.VISIBLE);

            messageContainer.setGravity(Gravity.END);
        } else {
            color = receivedColor;
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.GONE);
            messageContainer.setGravity(Gravity.START);
        }
        // The casts assume the layout gives the bubble a GradientDrawable background and each
        // arrow a RotateDrawable; any other background type throws ClassCastException, which bind
        // catches and logs.
        gradientDrawable = (GradientDrawable) messageBubble.getBackground();
        gradientDrawable.setColor(color);

        // Both arrows are tinted, including the hidden one. SRC mode replaces the arrow's pixels
        // with the flat color, so either arrow matches the bubble.
        RotateDrawable leftRd = (RotateDrawable) leftArrow.getBackground();
        leftRd.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC);

        RotateDrawable rightRd = (RotateDrawable) rightArrow.getBackground();
        rightRd.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC);

    }

    public void bind(ChatMessage2 chat) {
        setNameText(chat.getName());
        setMessageText(chat.getMessage());
        try {
            FirebaseUser currentUser = viewModel.getAuth().getCurrentUser();
            // With nobody signed in the row is treated as someone else's. For example, current uid
            // "u1" and message uid "u1" put the row on the right in green. A null message uid
            // throws here and is caught below.
            boolean isMe = currentUser != null && chat.getUid().equals(currentUser.getUid());
            setAlignment(isMe);
        } catch (Exception e) {
            Log.d("ChatHolder","bind: Exception:"+e.getMessage());
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("ChatHolder.biind() Exception:"+e.getMessage());
        }
    }
}
