/*
 * Shows an in-game chat dialog with a two-column grid of ready-made phrases, a text box with a
 * characters-left counter, a live list of the last 50 messages, a switch to block or allow chat,
 * and a button that sends a limited number of unblock requests. All chat data sits in Firebase
 * Realtime Database under Chat_Node/dynamicNodeKey/gameId: "cmn" holds the pushed ChatMessage
 * entries and "cma" holds one Boolean per player id ("w" or "b"). newInstance packs the arguments
 * that onViewCreated reads to build both queries, attach the opponent's flag listener and apply
 * the first block state through setChatBlocked. Static AppConstants fields (isEnabled,
 * needsUpdate, retryCount) carry block state and the unblock count between these steps and across
 * dialog instances. onStop detaches the message adapter and the opponent listener, and onStart
 * reattaches them only after such a stop.
 */
package dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chat.ChatViewHolder;

import com.dorvolio.king.R;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import app.core.AppConstants;
import app.core.PreferenceStore;
import app.core.ServerLogInHelper;

import app.databinding.MessageDialogRowBinding;
import app.databinding.MsgDialogFragmentBinding;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import model.o.ChatBlockInfo;
import model.o.ChatMessage;

import multiplayer.KeyboardUtils;

import app.chess.ui.ChessActivity;

public class MessageDialogFragment extends DialogFragment {

    /**
     * Called after each push with messageType 0 and the text that was sent, before the input box
     * is cleared.
     */
    public interface OnMessageSentListener {
        void onMessageSent(int messageType, String message);
    }

    /**
     * Holds one phrase row of the grid and keeps only its TextView.
     */
    public static class PredefinedTextHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public PredefinedTextHolder(@NonNull MessageDialogRowBinding prelimiteBinding) {
            super(prelimiteBinding.getRootView());
            textView = prelimiteBinding.messageText;
        }
    }

    /**
     * Feeds the phrase grid straight from the array it is given; a null array gives zero items.
     */
    public static class PredefinedTextAdapter extends RecyclerView.Adapter<PredefinedTextHolder> {
        private final String[] texts;

        public PredefinedTextAdapter(String[] texts) {
            this.texts = texts;
        }

        @NonNull
        @Override
        public PredefinedTextHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates with the activity singleton's inflater and no parent, so this needs
            // ChessActivity.getInstance() to be set whenever the grid creates rows.
            MessageDialogRowBinding viewBinding = MessageDialogRowBinding.inflate(ChessActivity.getInstance().getLayoutInflater());
            return new PredefinedTextHolder(viewBinding);
        }

        @Override
        public void onBindViewHolder(@NonNull PredefinedTextHolder holder, int position) {
            holder.textView.setText(texts[position]);
        }

        @Override
        public int getItemCount() {
            return texts != null ? texts.length : 0;
        }
    }

    /**
     * Filled from resources in onViewCreated, which replaces any array passed to
     * setPredefinedTexts before the view exists.
     */
    private String[] predefinedTexts;
    private OnMessageSentListener listener;
    private String gameId = "";
    ServerLogInHelper serverHelper;
    GestureDetector gestureDetector;
    MsgDialogFragmentBinding binding;
    private boolean showChatButton;
    /**
     * Last 50 children of "cmn"; its getRef() is also where sendMessage pushes new messages.
     */
    private Query chatQuery;
    /**
     * Points at the opponent's Boolean under "cma"; its value ends up in AppConstants.needsUpdate
     * through blockListener.
     */
    private Query blockRef;
    private RecyclerView.Adapter adapter;
    /**
     * Set by detachListeners, so onStart reattaches only after a real stop and does not attach a
     * second time on the first start.
     */
    private boolean listenersDetached;
    /**
     * Replaced in onViewCreated by the "dynamicNodeKey" argument, which falls back to the same
     * value when the key is absent.
     */
    private String dynamicNodeKey = "11_2024";
    private String myPlayerId = "";
    private String opponentId = "";
    /**
     * When true, a message may be sent even while the opponent's flag (needsUpdate) is true.
     */
    private boolean allowOpenChat;
    /**
     * Drives only the counter label: with 12 characters typed the button reads its base text plus
     * " (68)".
     */
    private final int maxLength = 80;

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Applies the dialog enter and exit animation style, and the transparent background lets
        // the layout draw its own shape.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogTheme;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = MsgDialogFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Async callbacks (Firebase listeners, the text watcher, the touch interceptor) check
        // binding for null so they do nothing once the view is gone.
        binding = null;
    }

    @Override
    public void onStop() {
        detachListeners();
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the first start this is false and nothing is attached here; onViewCreated has already
        // attached blockListener. The adapter stays null until the input box first gains focus, so
        // in that case only the block listener comes back.
        if (listenersDetached) {
            listenersDetached = false;
            if (binding != null && adapter != null) {
                binding.listMsgDialog.setAdapter(adapter);
                startAdapterListening();
            }
            if (blockRef != null) {
                blockRef.addValueEventListener(blockListener);
            }
        }
    }

    private void detachListeners() {
        listenersDetached = true;
        if (binding != null) {
            // The list drops the adapter before it stops listening, so no views stay bound to a
            // stopped adapter while the fragment is not visible.
            binding.listMsgDialog.setAdapter(null);
            stopAdapterListening();
        }

        if (blockRef != null) {
            blockRef.removeEventListener(blockListener);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reports true only on a single tap-up, so the grid interceptor below reacts to taps and
        // lets drags scroll.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(@NonNull MotionEvent e) {
                return true;
            }
        });

        binding.msgDismissView.setOnClickListener(this::onCloseClicked);

        if (ChessActivity.getInstance() != null) {
            serverHelper = ChessActivity.getInstance().getServerHelper();
        }

        // Without the server helper nothing beyond the close button is wired, so the dialog shows
        // but cannot chat.
        if (serverHelper == null) {
            Log.d("MessageDialogFragment", "onViewCreated: server instance can not be null");
            return;
        }

        Bundle bundle = getArguments();
        if (bundle == null) {
            Log.d("MessageDialogFragment", "onViewCreated: getArguments can not be null");
            return;
        }
        gameId = bundle.getString("gameId");
        myPlayerId = bundle.getString("myPlayerId");
        dynamicNodeKey = bundle.getString("dynamicNodeKey", "11_2024");
        // The opponent is the other colour: "w" gives "b", and any other id gives "w".
        opponentId = myPlayerId.equals("w") ? "b" : "w";
        allowOpenChat = bundle.getBoolean("allowOpenChat", false);

        if (showChatButton) {
            binding.customMsgContainer.setVisibility(View.VISIBLE);
        } else {
            binding.customMsgContainer.setVisibility(View.GONE);
        }

        binding.customMsgContainer.setVisibility(View.VISIBLE);

        binding.listMsgDialog.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        binding.listMsgDialog.setLayoutManager(layoutManager);

        // Captured once so each counter update rebuilds the label from the original text instead
        // of stacking suffixes.
        String baseText = binding.customMsgButton.getText().toString();

        /// Text edit box for custom message

        binding.inputMsgBox.setOnFocusChangeListener(this::onInputFocusChanged);

        binding.inputMsgBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (binding != null) {
                    int numbersOfLettersLeft = maxLength - binding.inputMsgBox.getText().toString().length();
                    binding.customMsgButton.setText(baseText + " (" + numbersOfLettersLeft + ")");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // limitToLast(50) keeps only the newest 50 messages in the list; older ones drop out as
        // new ones arrive.
        chatQuery = serverHelper.getDatabaseReference()
                .child("Chat_Node")
                .child(dynamicNodeKey)
                .child(gameId)
                .child("cmn").limitToLast(50);

        // The opponent's block flag for this game
        blockRef = serverHelper.getDatabaseReference()
                .child("Chat_Node")
                .child(dynamicNodeKey)
                .child(gameId)
                .child("cma")
                .child(opponentId);

        // keepSynced keeps the opponent's flag cached locally while the dialog is open.
        blockRef.keepSynced(true);
        blockRef.addValueEventListener(blockListener);
        binding.simpleSwitch.setOnCheckedChangeListener(this::onChatToggled);
        // Starts the counter at the full count, e.g. " (80)", before anything is typed.
        binding.customMsgButton.setText(baseText + " (" + maxLength + ")");
        binding.customMsgButton.setOnClickListener(this::onSendClicked);

        // Grid of predefined texts
        predefinedTexts = getResources().getStringArray(R.array.chat_text_predefind);

        binding.gridMsgDialog.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        binding.gridMsgDialog.setLayoutManager(gridLayoutManager);
        binding.gridMsgDialog.setAdapter(new PredefinedTextAdapter(predefinedTexts));

        // A tap on a phrase copies it into the input box and sends it at once; sendMessage then
        // dismisses the dialog. A tap between rows gives position -1, and the array access throws;
        // the catch logs it and the touch is not consumed.
        binding.gridMsgDialog.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                try {
                    View view = rv.findChildViewUnder(e.getX(), e.getY());
                    if (view != null && gestureDetector.onTouchEvent(e)) {
                        int pos = rv.getChildAdapterPosition(view);
                        if (binding != null) {
                            binding.inputMsgBox.setText(predefinedTexts[pos]);
                        }
                        sendMessage(rv);
                        return true;
                    }
                } catch (Exception e2) {
                    Log.d("MessageDialogFragment", "onInterceptTouchEvent: " + e2.getMessage());
                }
                return false;
            }
        });

        //// unblock me ////////
        String unblockText = binding.allowMeButton.getText().toString();
        // retryCount is static, so the number left carries over between dialogs; at zero or below
        // the button is shown but disabled.
        binding.allowMeButton.setText(unblockText + "(" + AppConstants.retryCount + ")");
        if (AppConstants.retryCount <= 0)
            binding.allowMeButton.setEnabled(false);
        binding.allowMeButton.setOnClickListener(this::onUnblockClicked);

        boolean canBlockChat = true;

        // The stored info records the block state and game id of the last saved read-back in
        // setChatBlocked.
        ChatBlockInfo chatBlockInfo = PreferenceStore.getInstance().getOpponentBlockChatInfo();

        // For the same game the stored flag is written again; otherwise a game id shorter than 10
        // characters starts unblocked (false) and any longer one starts blocked (true), and that
        // value is also copied into isEnabled and needsUpdate.
        if (chatBlockInfo.getGameId().equals(gameId)) {
            setChatBlocked(chatBlockInfo.isBlocked());
        } else {
            if (gameId.length() < 10) {
                canBlockChat = false;
            }
            AppConstants.isEnabled = canBlockChat;
            AppConstants.needsUpdate = canBlockChat;
            setChatBlocked(canBlockChat);
        }
    }

    /**
     * Checked means allowed: it writes false for this player's flag and sets isEnabled to false,
     * and unchecked does the reverse. setChatBlocked then reads the flag back and resets the
     * switch.
     */
    private void onChatToggled(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            setChatBlocked(false);
            binding.simpleSwitch.setText("Chat Allowed");
            AppConstants.isEnabled = false;
        } else {
            setChatBlocked(true);
            binding.simpleSwitch.setText("Chat Blocked");
            AppConstants.isEnabled = true;
        }
    }

    /**
     * Whitespace-only input is refused. When the opponent's flag (needsUpdate) is true, only
     * allowOpenChat lets the message through.
     */
    private void onSendClicked(View view) {
        if (binding.inputMsgBox.getText().toString().trim().equals("")) {
            Toast.makeText(getContext(), "Please enter some texts!", Toast.LENGTH_SHORT).show();
        } else if (AppConstants.needsUpdate) {
            if (!allowOpenChat) {
                Toast.makeText(getContext(), "Opponent is blocked you!", Toast.LENGTH_SHORT).show();
            } else {
                sendMessage(view);
            }
        } else {
            sendMessage(view);
        }
    }

    /**
     * Uses up one of the shared retries and sends a fixed request text through sendMessage,
     * skipping the needsUpdate check in onSendClicked. The dialog then closes, and the label shows
     * the new count the next time a dialog is built.
     */
    private void onUnblockClicked(View view) {
        if (AppConstants.retryCount > 0) {
            AppConstants.retryCount--;
            binding.inputMsgBox.setText("Please unblock me to chat");
            sendMessage(view);
        }
    }

    /**
     * Focus on the input box swaps the phrase grid for the message list; INVISIBLE keeps the
     * grid's space so the layout does not jump. Each focus gain builds a fresh adapter.
     */
    private void onInputFocusChanged(View view, boolean isFocused) {
        if (view.getId() == binding.inputMsgBox.getId() && isFocused) {
            binding.gridMsgDialog.setVisibility(View.INVISIBLE);
            binding.listMsgDialog.setVisibility(View.VISIBLE);
            attachAdapter();
        } else {
            binding.gridMsgDialog.setVisibility(View.VISIBLE);
            binding.listMsgDialog.setVisibility(View.INVISIBLE);
        }
    }

    private void attachAdapter() {
        Log.i("test", "attachRecyclerAdapter");
        // Without a game id there is no chat path, so the list keeps whatever adapter it had.
        if (gameId == null || gameId.isEmpty()) {
            return;
        }

        Log.i("test", "attachRecyclerAdapter if");
        // Stops the previous adapter before replacing it, so only one adapter listens to
        // chatQuery.
        stopAdapterListening();
        adapter = createAdapter();
        // On each insert the list scrolls toward the end, so new messages come into view.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                if (binding != null && binding.listMsgDialog != null && adapter != null) {
                    binding.listMsgDialog.smoothScrollToPosition(adapter.getItemCount());
                }
            }
        });
        binding.listMsgDialog.setAdapter(adapter);
        startAdapterListening();
    }

    /**
     * Builds a FirebaseRecyclerAdapter on chatQuery; it receives nothing until
     * startAdapterListening is called. The empty onDataChanged adds nothing when loading finishes.
     */
    private RecyclerView.Adapter createAdapter() {
        Log.i("test", "newAdapter()");

        FirebaseRecyclerOptions<ChatMessage> options = new FirebaseRecyclerOptions.Builder<ChatMessage>()
                .setQuery(chatQuery, ChatMessage.class)
                .build();

        return new FirebaseRecyclerAdapter<ChatMessage, ChatViewHolder>(options) {
            @Override
            public void onDataChanged() {
            }

            @Override
            protected void onBindViewHolder(@NonNull ChatViewHolder holder, int position, @NonNull ChatMessage model) {
                Log.i("test", "FirebaseRecyclerAdapter.onBindViewHolder");
                holder.bind(model);
            }

            @NonNull
            @Override
            public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                Log.i("test", "FirebaseRecyclerAdapter.onCreateViewHolder");
                // Each row gets serverHelper as well as the inflated custom_message layout.
                return new ChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_message, parent, false), serverHelper);
            }
        };
    }


    /**
     * Stores every value onViewCreated reads under the same keys; the dialog must be created this
     * way or setup stops at the null-arguments check.
     */
    public static MessageDialogFragment newInstance(String gameId, String myPlayerId, String dynamicNode, boolean allowOpenChat) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("gameId", gameId);
        args.putString("myPlayerId", myPlayerId);
        args.putString("dynamicNodeKey", dynamicNode);
        args.putBoolean("allowOpenChat", allowOpenChat);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * The sender id comes from the current auth user; if there is none, the call throws, nothing
     * is pushed, and the error goes to Crashlytics.
     */
    private void sendMessage(View view) {
        try {
            String userId = serverHelper.getAuth().getCurrentUser().getUid();
            String playerName = PreferenceStore.getInstance().getUserFirestore().getN();

            // push() creates a new child key under "cmn", so every send adds its own entry. The
            // listener gets the text before the box is cleared, and the keyboard is hidden after
            // dismissal.
            chatQuery
                    .getRef().push()
                    .setValue(new ChatMessage(playerName, binding.inputMsgBox.getText().toString(), userId));
            if (listener != null) {
                listener.onMessageSent(0, binding.inputMsgBox.getText().toString());
            }
            binding.inputMsgBox.setText("");
            dismissAllowingStateLoss();
            KeyboardUtils.hideKeyboard(getContext(), view);

        } catch (Exception e) {
            Log.d("MessageDialogFragment", "MessageDialogFragment.sendMsg: exception:" + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void onCloseClicked(View view) {
        dismissAllowingStateLoss();
    }


    /**
     * Has an effect only when called after onViewCreated, since that method reloads the array from
     * resources.
     */
    public void setPredefinedTexts(String[] texts) {
        this.predefinedTexts = texts;
    }

    public void setListener(OnMessageSentListener listener) {
        this.listener = listener;
    }

    public void setShowChatButton(boolean status) {
        this.showChatButton = status;
    }

    /**
     * The cast holds because createAdapter is the only place that assigns this field.
     */
    private void startAdapterListening() {
        if (adapter != null) {
            ((FirebaseRecyclerAdapter<ChatMessage, ChatViewHolder>) adapter).startListening();
        }
    }

    private void stopAdapterListening() {
        if (adapter != null) {
            Log.i("test", "stopListening()");
            ((FirebaseRecyclerAdapter<ChatMessage, ChatViewHolder>) adapter).stopListening();
        }
    }

    /**
     * Only a Boolean value changes needsUpdate; a missing or non-Boolean value leaves it as it
     * was, and read errors are ignored.
     */
    private final ValueEventListener blockListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            if (snapshot.getValue() != null) {
                Object v = snapshot.getValue();
                if (v instanceof Boolean) {
                    AppConstants.needsUpdate = (Boolean) v;
                }
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
        }
    };

    // Writes my block flag, then reads it back to update the switch and the saved block info
    public void setChatBlocked(boolean val) {
        // Uses the default FirebaseDatabase instance instead of serverHelper's reference, on the
        // same path as blockRef but for this player's own id.
        FirebaseDatabase.getInstance().getReference()
                .child("Chat_Node")
                .child(dynamicNodeKey)
                .child(gameId)
                .child("cma")
                .child(myPlayerId)
                .setValue(val);

        // A one-time read of the same flag sets isEnabled and the switch from what the database
        // reports.
        FirebaseDatabase.getInstance().getReference()
                .child("Chat_Node")
                .child(dynamicNodeKey)
                .child(gameId)
                .child("cma")
                .child(myPlayerId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null) {
                            Object value = dataSnapshot.getValue();
                            if (value instanceof Boolean) {
                                boolean isBlocked = (Boolean) value;
                                AppConstants.isEnabled = isBlocked;
                                if (binding != null) {
                                    // The switch listener is removed while the code checks the
                                    // switch, so this change does not call onChatToggled and write
                                    // the flag again in a loop.
                                    binding.simpleSwitch.setOnCheckedChangeListener(null);
                                    // The switch is shown as allowed if the stored switch
                                    // preference is on or the flag is false; only a true flag with
                                    // the preference off shows "Chat Blocked".
                                    if (PreferenceStore.getInstance().isChatSwitchStatusOn() || !AppConstants.isEnabled) {
                                        binding.simpleSwitch.setChecked(true);
                                        binding.simpleSwitch.setText("Chat Allowed");
                                    } else {
                                        binding.simpleSwitch.setChecked(false);
                                        binding.simpleSwitch.setText("Chat Blocked");
                                    }
                                    binding.simpleSwitch.setOnCheckedChangeListener(MessageDialogFragment.this::onChatToggled);
                                }

                                // The saved info gets the current game id from PreferenceStore,
                                // not this dialog's gameId, and onViewCreated compares against it
                                // the next time the dialog opens.
                                ChatBlockInfo chatBlockInfo = PreferenceStore.getInstance().getOpponentBlockChatInfo();
                                chatBlockInfo.setBlocked(AppConstants.isEnabled);
                                chatBlockInfo.setGameId(PreferenceStore.getInstance().getCurrentGameId());
                                PreferenceStore.getInstance().setOpponentBlockChatInfo(chatBlockInfo);
                            }

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Log.d("MessageDialogFragment", "setQueryMeValue onCancelled: " + databaseError.getMessage());
                    }
                });
    }
}
