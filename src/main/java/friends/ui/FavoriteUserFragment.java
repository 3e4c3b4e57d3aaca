/*
 * Shows the stored favorites list in a RecyclerView and turns its row buttons into friend-request
 * actions sent as HTTP notification requests. A click builds a bundle of sender and recipient
 * fields, gets a token for the recipient through ServerLogInHelper.updateUserField and passes it
 * to sendNotificationRequest. A positive "success" count in the reply updates the stored favorites
 * and, for accept or remove, the stored friend list and the Firestore "FriendRelation" collection.
 * Storage changes post EventBus events, which this fragment handles while registered between
 * onStart and onStop by reloading the list after 1.5 seconds. The static helpers reach the other
 * user through the most recently created instance.
 */
package friends.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvolio.king.MyApp;
import com.dorvolio.king.R;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.CollectionReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import model.l.UserFriendRelationInfo;
import model.l.UserRecentInfo;
import model.o.MyUserFireStore;

import app.core.AppHelper;
import app.core.ErrorReporter;
import app.core.ImageLoader;
import app.core.PreferenceStore;
import app.core.ServerHelper;
import app.core.ServerLogInHelper;

import http.HttpRequest;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FavoriteUserFragment extends Fragment {

    /**
     * Receives the play request built by PlayClickListener; stays null until setListener is
     * called, and play clicks do nothing while it is null.
     */
    private RecentMatchFragment.RecentMatchListener listener;

    //region Recyclerview items
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private FavoriteAdapter adapter;
    //endregion
    private int page;
    /**
     * Default bus shared with the rest of the app; updateFavoriteStatus posts to it and the two
     * OnEvent handlers receive from it.
     */
    private EventBus eventBus = EventBus.getDefault();
    private ProgressDialog progressDialog;
    /**
     * Static so that updateReceiverRelation, which is static, can call the instance method
     * notifyReceiverOfRelation. Each newInstance call replaces it, so it points at the last
     * fragment created, attached or not.
     */
    private static FavoriteUserFragment currentInstance;

    /**
     * Puts the page number in the arguments bundle so that onCreate can read it back after the
     * fragment is recreated.
     */
    public static FavoriteUserFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("ARG_FRAG_PAGE", page);
        FavoriteUserFragment fragment = new FavoriteUserFragment();
        fragment.setArguments(args);
        currentInstance = fragment;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes newInstance was used, since getArguments() is dereferenced without a null check.
        page = getArguments().getInt("ARG_FRAG_PAGE");
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("please wait...");
    }

    /**
     * Reuses the recent-matches layout, which holds the RecyclerView looked up in onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.recentmatchplayedfragment
                , container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so events posted while the fragment is stopped are never
        // delivered to it.
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop() so no event reaches the fragment once it has stopped.
        eventBus.unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerList_recentmatchplayed);
        //region Set Adapter
        //make performance improvement
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps this list object itself; later reloads copy new data into it through
        // replaceItems.
        List<UserRecentInfo> list = loadFavoriteList();
        adapter = new FavoriteAdapter(list);
        recyclerView.setAdapter(adapter);
        //endregion

    }

    /**
     * Set by the host after creation; the listener is not in the arguments bundle, so it is absent
     * after the fragment is recreated until set again.
     */
    public void setListener(RecentMatchFragment.RecentMatchListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the favorites from storage every time, so the result reflects the last saveRecentList
     * call in updateFavoriteStatus.
     */
    private List<UserRecentInfo> loadFavoriteList() {
        ArrayList<UserRecentInfo> list = PrefsManager.getInstance().getRecentList("uidfavoritelistkeybhbdh");
        // Sorts by id, largest first: ids 3, 9 and 5 come out as 9, 5, 3.
        Collections.sort(list, (o1, o2) -> (int) (o2.getId() - o1.getId()));
        return list;
    }

    /**
     * Runs on the main thread; the 1.5 second postDelayed gives the storage write that triggered
     * the event time to finish before the list is reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEvent(FavoriteUpdateEvent event) {
        Log.i("test", "OnEvent change::");
        // Skips the refresh before onViewCreated has built the adapter.
        if (adapter != null) {
            new Handler().postDelayed(this::refreshAfterRelationChange, 1500);
        }
    }

    /**
     * Same delayed reload as the FavoriteUpdateEvent handler, for changes to the favorites list
     * itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEvent(FavoriteListChangedEvent event) {
        Log.i("test", "OnEvent change::");
        if (adapter != null) {
            new Handler().postDelayed(this::refreshAfterFriendChange, 1500);
        }
    }

    /**
     * replaceItems already calls notifyDataSetChanged, so the second call here only repeats the
     * redraw.
     */
    private void refreshAfterRelationChange() {
        adapter.replaceItems(loadFavoriteList());
        adapter.notifyDataSetChanged();
    }

    private void refreshAfterFriendChange() {
        adapter.replaceItems(loadFavoriteList());
        adapter.notifyDataSetChanged();

    }


    /**
     * Binds favorites to rows and turns button clicks into status changes. The stored status picks
     * which buttons a row shows, and the type decides whether the row offers accept, reject and
     * block (type 1) or only waits for the other user.
     */
    public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder> {

        private List<UserRecentInfo> items;
        /**
         * Only read by RemoveClickListener, which refuses to act while it is false and the
         * fragment is attached.
         */
        private boolean loaded = false;

        public FavoriteAdapter(List<UserRecentInfo> items) {

            loaded = true;

            this.items = items;
        }


        @NonNull
        @Override
        public FavoriteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.favoriteuserrecycleritem,
                    parent, false);

            return new FavoriteViewHolder(view);
        }


        /**
         * Sets each button's text and visibility from the status and type, then attaches click
         * listeners that hold the bound position. Any exception is reported instead of thrown, so
         * one bad item leaves its row partly bound rather than crashing the list.
         */
        @Override
        public void onBindViewHolder(@NonNull FavoriteViewHolder holder, int position) {
            try {

                UserRecentInfo uinfo = items.get(position);
                Log.i("test", "onBindViewHolder::" + uinfo.toString());
                holder.nameText.setText(uinfo.getName());


                // Status 8 with type 1 shows three action buttons (accept, reject, block); status
                // 8 with any other type shows a disabled-looking "Pending" label plus remove.
                if ((uinfo.getStatus() == 8)) {
                    if (uinfo.getType() == 1) {
                        holder.chatButton.setVisibility(View.VISIBLE);
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.removeButton.setVisibility(View.VISIBLE);
                        holder.chatButton.setText(R.string.accept);
                        holder.playButton.setText(R.string.reject);
                        holder.removeButton.setText(R.string.block);


                    } else {

                        holder.chatButton.setVisibility(View.VISIBLE);
                        holder.chatButton.setText("Pending");
                        holder.playButton.setVisibility(View.GONE);
                        holder.removeButton.setVisibility(View.VISIBLE);
                        holder.removeButton.setText(R.string.remove);

                    }
                } else if ((uinfo.getStatus() == 6)) {
                    // Status 6 shows "Rejected" in the chat button's place and only the remove
                    // action.
                    holder.chatButton.setVisibility(View.VISIBLE);
                    holder.chatButton.setText("Rejected");
                    holder.playButton.setVisibility(View.GONE);
                    holder.removeButton.setVisibility(View.VISIBLE);
                    holder.removeButton.setText(R.string.remove);
                } else if ((uinfo.getStatus() == 7)) {
                    // Status 7 changes the text to "Blocked" but leaves the chat button's
                    // visibility as the recycled row had it.
                    holder.chatButton.setText("Blocked");
                    holder.playButton.setVisibility(View.GONE);
                    holder.removeButton.setVisibility(View.VISIBLE);
                    holder.removeButton.setText(R.string.remove);

                } else if (uinfo.getStatus() == 5) {
                    // Status 5 is the only case with chat and play labels; the play click for this
                    // status starts a game through the listener.
                    holder.chatButton.setVisibility(View.VISIBLE);
                    holder.playButton.setVisibility(View.VISIBLE);
                    holder.removeButton.setVisibility(View.VISIBLE);

                    holder.chatButton.setText(R.string.chat);

                    holder.playButton.setText(R.string.play);
                    holder.removeButton.setText(R.string.remove);
                }


                // Loaded with the application context rather than the row's, so the request is not
                // tied to the fragment's view.
                ImageLoader.loadAvatar(MyApp.getAppContext(), holder.avatar, uinfo.getPhotoUrl());

                // The listeners keep the position from bind time, so they read whatever item sits
                // at that index when clicked.
                holder.chatButton.setOnClickListener(new ChatClickListener(position));

                holder.playButton.setOnClickListener(new PlayClickListener(position));

                holder.removeButton.setOnClickListener(new RemoveClickListener(position));

            } catch (Exception e) {
                // The log text is kept as written so existing reports stay searchable.
                String message = "Faorite onBindViewHolder.exception::" + e.getMessage();
                ErrorReporter.getInstance().logError("FavoriteUserFragment", message);
            }
        }


        /**
         * Caps the rows at 40: a stored list of 55 favorites shows the first 40 of the id-sorted
         * order, and a list of 12 shows all 12.
         */
        @Override
        public int getItemCount() {
            int size = 40;
            return Math.min(items.size(), size);

        }

        /**
         * Chat behaviour depends on status and type: status 8 with type 1 accepts the request,
         * other cases only show a message.
         */
        public class ChatClickListener implements View.OnClickListener {
            private int position;

            public ChatClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                UserRecentInfo uinfo = items.get(position);

                if (uinfo.getStatus() == 5) {

                    Toast.makeText(MyApp.getAppContext(), "Comming soon", Toast.LENGTH_SHORT).show();

                } else if (uinfo.getStatus() == 8) {
                    if (uinfo.getType() == 1) {

                        // Sends status 5 to the requester; on a successful reply
                        // onNotificationSentSuccess stores the friendship.
                        sendActionToUser(5, uinfo);
                    } else {
                        // requester: receiver not confirm
                        Toast.makeText(MyApp.getAppContext(), "Please wait util opponent response!", Toast.LENGTH_SHORT).show();
                    }
                } else if (uinfo.getStatus() == 6) {
                    if (uinfo.getType() == 1) {
                        // receiver reject request
                        Toast.makeText(MyApp.getAppContext(), "You have rejected!", Toast.LENGTH_SHORT).show();
                    } else {
                        // requester: receiver rejected the request
                        Toast.makeText(MyApp.getAppContext(), "opponent reject you!", Toast.LENGTH_SHORT).show();
                    }

                } else if (uinfo.getStatus() == 7) {
                    if (uinfo.getType() == 1) {
                        // receiver blocked user
                        Toast.makeText(MyApp.getAppContext(), "You have blocked!", Toast.LENGTH_SHORT).show();
                    } else {
                        // requester: receiver which this requester has send request blocked you
                        Toast.makeText(MyApp.getAppContext(), "Opponent blocked your request!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        /**
         * Play rejects a pending request received by this user, or starts a game with a confirmed
         * friend.
         */
        public class PlayClickListener implements View.OnClickListener {
            private int position;

            public PlayClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                UserRecentInfo uinfo = items.get(position);
                if (uinfo.getStatus() == 8) {
                    if (uinfo.getType() == 1) {
                        // Sends status 6; the reply handler then stores the row with that status.
                        sendActionToUser(6, uinfo);
                    }


                }
                // Checked after the status 8 branch, not as an else, though a status value cannot
                // match both.
                if (uinfo.getStatus() == 5) {
                    if (listener != null) {
                        // All values are strings, including the flags and the game mode 4, so the
                        // receiver must parse them back.
                        Bundle userBundle = new Bundle();
                        userBundle.putString("ru", uinfo.getuId());
                        userBundle.putString("rn", uinfo.getName());
                        PreferenceStore prefHelper = PreferenceStore.instance;
                        // Without the preference store the bundle simply has no "sn" key.
                        if (prefHelper != null)
                            userBundle.putString("sn", prefHelper.getUserFirestore().getN());

                        userBundle.putString("isFriends", String.valueOf(true));
                        userBundle.putString("israndomplaymode", String.valueOf(false));
                        userBundle.putString("gameTypeMode", String.valueOf(4));

                        listener.onPlay(userBundle);
                    }
                }

            }
        }

        /**
         * Builds the notification bundle, resolves a token for the "ru" user through
         * updateUserField, then sends the request with type as the new status. Nothing is sent
         * until the callback runs.
         */
        private void sendActionToUser(int type, UserRecentInfo uinfo) {
            Bundle userBundle = buildNotificationBundle(uinfo);

            ServerLogInHelper.updateUserField(userBundle.getString("ru"), recipientToken -> {

                sendNotificationToUid(userBundle, type, recipientToken);
            });
        }

        /**
         * Thin wrapper that reorders the arguments for sendNotificationRequest.
         */
        private void sendNotificationToUid(Bundle bundle, int type, String token) {
            sendNotificationRequest(token, bundle, type);
        }

        /**
         * Remove blocks a pending request received by this user, or removes a stored favorite by
         * sending status 9 to the other user.
         */
        public class RemoveClickListener implements View.OnClickListener {
            private int position;

            public RemoveClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                // Both the Firebase user and the uid must be present, since
                // buildNotificationBundle fills the sender uid from the signed-in account.
                if (ServerHelper.getInstance().getCurrentFirebaseUser() == null ||
                        ServerHelper.getInstance().getCurrentUid() == null) {
                    Toast.makeText(MyApp.getAppContext(), "Please login first!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!loaded && getContext() != null) {
                    Toast.makeText(MyApp.getAppContext(), "Please wait...", Toast.LENGTH_SHORT).show();
                    return;
                }

                UserRecentInfo uinfo = items.get(position);
                // For a received pending request, remove acts as block and returns without
                // touching the stored list.
                if (uinfo.getStatus() == 8) {
                    if (uinfo.getType() == 1) {
                        //receiver blocked requester
                        sendActionToUser(7, uinfo);
                        return;
                    }

                }
                // This local list shadows the adapter's field, which is why the next line names
                // FavoriteAdapter.this.items explicitly.
                ArrayList<UserRecentInfo> items = PrefsManager.getInstance().getRecentList("uidfavoritelistkeybhbdh");

                // The row's item, read from the adapter list, not from the freshly loaded one.
                UserRecentInfo myUserInfo = FavoriteAdapter.this.items.get(position);

                UserRecentInfo sentp2pReuestUinfo = null;
                // Confirms the row's uid is still in storage; if it was removed meanwhile, no
                // notification is sent.
                for (UserRecentInfo info : items) {
                    if (info.getuId().equals(myUserInfo.getuId())) {
                        sentp2pReuestUinfo = myUserInfo;
                    }

                }

                if (sentp2pReuestUinfo != null) {
                    Bundle userBundle = buildNotificationBundle(sentp2pReuestUinfo);

                    // The lambda captures userBundle, so the request uses the fields built before
                    // the token arrives.
                    ServerLogInHelper.updateUserField(sentp2pReuestUinfo.getuId(), recipientToken -> {

                        sendRemoveNotification(userBundle, recipientToken);

                    });


                }
            }

            /**
             * Status 9 maps to the "atfre" notification type and, on success, removes the entry
             * from storage.
             */
            private void sendRemoveNotification(Bundle bundle, String token) {
                sendNotificationRequest(token, bundle, 9);
            }
        }

        /**
         * Holds the avatar, name and three buttons looked up once per inflated row.
         */
        public class FavoriteViewHolder extends RecyclerView.ViewHolder {
            public ImageView avatar;
            public TextView nameText;
            public Button removeButton;
            public Button playButton;
            public Button chatButton;

            public FavoriteViewHolder(@NonNull View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.dp_recent_image);
                nameText = itemView.findViewById(R.id.name_recent_textview);
                removeButton = itemView.findViewById(R.id.remove_favorite_user_item);
                playButton = itemView.findViewById(R.id.play_favorite_user_item);
                chatButton = itemView.findViewById(R.id.chat_favorite_user_item);
            }
        }


        /**
         * Copies into the list the adapter already holds instead of swapping the reference, so the
         * list passed to the constructor is changed too.
         */
        private void replaceItems(List<UserRecentInfo> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Writes a new status for the "ru" user into the stored favorites, then posts
     * FavoriteUpdateEvent so open fragments reload. Status 9 deletes the entry; any other status
     * replaces it with a copy that keeps the stored id, name and photo.
     */
    public void updateFavoriteStatus(Map<String, String> mappedData, int addAcceptedStatus) {
        try {
            ArrayList<UserRecentInfo> items = PrefsManager.getInstance(getContext()).getRecentList("uidfavoritelistkeybhbdh");

            // A fresh object rather than the stored one, so only id, name and photo carry over
            // from storage.
            UserRecentInfo myUserInfo = new UserRecentInfo();
            myUserInfo.setuId(mappedData.get("ru"));

            myUserInfo.setStatus(addAcceptedStatus);
            // Type 2 makes onBindViewHolder take the non-type-1 branch for status 8, showing
            // "Pending" instead of accept and reject.
            myUserInfo.setType(2);
            int sizeCount = 0;
            boolean found = false;

            // sizeCount is raised before the compare, so a match at the third entry leaves
            // sizeCount 3 and index 2 is used below.
            for (UserRecentInfo info : items) {
                sizeCount += 1;
                if (info.getuId().equals(myUserInfo.getuId())) {
                    myUserInfo.setId(info.getId());
                    myUserInfo.setName(info.getName());
                    myUserInfo.setPhotoUrl(info.getPhotoUrl());
                    found = true;
                    break;
                }

            }
            // With no match the list is saved unchanged, and the event still fires.
            if (found) {

                if (addAcceptedStatus != 9) {
                    //if already in favorites list, update its status
                    items.set(sizeCount - 1, myUserInfo);

                } else {
                    // Safe inside no loop: the for-each has already ended by break, so removing by
                    // index cannot disturb the iterator.
                    items.remove(sizeCount - 1);
                }


            }

            // Saved even when nothing changed, so storage always holds the list just read.
            PrefsManager.getInstance(getContext()).saveRecentList("uidfavoritelistkeybhbdh", items);

            // Posted on the default bus; the receiving OnEvent reloads the list after its delay.
            EventBus.getDefault().post(new FavoriteUpdateEvent(myUserInfo));
        } catch (Exception e) {
            String message = "onAddToFavRequestConfirm: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError("FavoriteUserFragment", message);
        }
    }


    /**
     * Turns the status into a "notificationtype" value, copies every bundle entry into a string
     * map and sends it to the given token. Statuses other than 5, 6, 7 and 9 leave the type unset.
     * The reply is handled asynchronously by onNotificationResponse.
     */
    public void sendNotificationRequest(String token, Bundle userBundle, int addAcceptedStatus) {

        if (addAcceptedStatus == 5)
            userBundle.putString("notificationtype", "atfc");
        else if (addAcceptedStatus == 6)
            userBundle.putString("notificationtype", "atatREJECTED");
        else if (addAcceptedStatus == 7)
            userBundle.putString("notificationtype", "atfblocked");
        else if (addAcceptedStatus == 9)
            userBundle.putString("notificationtype", "atfre");

        // Every bundle value is read with getString, so only string entries arrive intact.
        HashMap<String, String> paramsMap = new HashMap<String, String>();

        for (String key : userBundle.keySet()) {
            paramsMap.put(key, userBundle.getString(key));
        }

        HttpRequest.HttpRequestBuilder httpRequestBuilder = new HttpRequest.HttpRequestBuilder(token);
        httpRequestBuilder.setParams(paramsMap);
        // The lambda keeps paramsMap and the status so the reply handler knows what was sent.
        httpRequestBuilder.send(responses -> onNotificationResponse(paramsMap, addAcceptedStatus, responses));
    }

    /**
     * Forwards to onNotificationSentSuccess with the arguments reordered; failures are handled
     * there.
     */
    private void onNotificationResponse(HashMap<String, String> paramsMap, int addAcceptedStatus, String response) {
        onNotificationSentSuccess(response, paramsMap, addAcceptedStatus);
    }

    /**
     * Acts only when the reply has a "success" count above zero. It then stores the new favorite
     * status and, for status 5 or 9, mirrors the change into the friend list; 6 and 7 only log.
     */
    private void onNotificationSentSuccess(String response, HashMap<String, String> params, int addAcceptedStatus) {
        try {
            Log.d("FavoriteUserFragment", "onNotificationSentSuccess: " + response);
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.has("success")) {

                // Concatenating with "" turns either a number or a string into text for parseInt:
                // a value of 1 becomes "1" and then 1. A non-numeric value throws and lands in the
                // catch.
                String successr = "" + jsonObject.get("success");

                int success = Integer.parseInt(successr);
                if (success > 0) {

                    Log.i("FavoriteUserFragment", "observer: success" + success);


                    updateFavoriteStatus(params, addAcceptedStatus);
                    if (addAcceptedStatus == 5) {

                        // params already carries "notificationtype" "atfc", so
                        // handleFriendNotification stores a relation with the sender as uId and
                        // the recipient as reqId.
                        handleFriendNotification(params, getContext(), true);
                        Toast.makeText(MyApp.getAppContext(), "Confirm", Toast.LENGTH_SHORT).show();
                    } else if (addAcceptedStatus == 6) {

                        Log.d("FavoriteUserFragment", "onNotificationSentSuccess: ADDTOFAVORITE_REJECTED");

                    } else if (addAcceptedStatus == 7) {

                        Log.d("FavoriteUserFragment", "onNotificationSentSuccess: ADDTOFAVORITE_BLOCKED");

                    } else if (addAcceptedStatus == 9) {
                        // Status 9 also drops the user from the recent list, then removes the
                        // sender and recipient pair from the friend list via "atfre".
                        removeFromRecentList(params);
                        handleFriendNotification(params, getContext(), true);
                    }
                } else {
                    // A zero or negative count leaves storage untouched.
                    Log.i("FavoriteUserFragment", "onChanged: not success::" + success);
                    Toast.makeText(MyApp.getAppContext(), "couldn't added to favorite", Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.i("FavoriteUserFragment", "sendNotification:onChange::" + jsonObject.toString());

            }


        } catch (Exception e) {
            String message = "onNotificationSentSuccess: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError("FavoriteUserFragment", message);
        }
    }


    /**
     * Fills "rn", "rp", "ru" from the target row and "su", "sp", "sn" from the signed-in user.
     * Missing helpers or user leave the sender fields as empty strings rather than absent.
     */
    private Bundle buildNotificationBundle(UserRecentInfo uinfo) {
        Bundle userBundle = new Bundle();
        userBundle.putString("rn", uinfo.getName());
        userBundle.putString("rp", uinfo.getPhotoUrl());
        userBundle.putString("ru", uinfo.getuId());
        String mycurrRequesterUid = "";
        String myname = "";
        String myurl = "";

        MyUserFireStore myfirestoreUserInfo = null;
        ServerLogInHelper serverLogInHelper = ServerLogInHelper.instance;
        if (serverLogInHelper != null) {
            FirebaseUser currentFirebaseuser = serverLogInHelper.getAuth().getCurrentUser();
            mycurrRequesterUid = currentFirebaseuser != null ? currentFirebaseuser.getUid() : "";
        }

        PreferenceStore prefHelper = PreferenceStore.instance;
        if (prefHelper != null) {
            myfirestoreUserInfo = prefHelper.getUserFirestore();
            if (myfirestoreUserInfo != null) {
                myname = myfirestoreUserInfo.getN();
                myurl = AppHelper.getAvatar(myfirestoreUserInfo);
            }
        }
        // "su" is the sender uid that handleFriendNotification later reads on both devices.
        userBundle.putString("su", mycurrRequesterUid);
        userBundle.putString("sp", myurl);
        userBundle.putString("sn", myname);
        return userBundle;
    }

    /**
     * Removes the "ru" user from the recent list, stored under a key separate from the favorites
     * list.
     */
    private void removeFromRecentList(Map<String, String> params) {
        try {
            ArrayList<UserRecentInfo> items = PrefsManager.getInstance().getRecentList("uidreceklistkey");
            UserRecentInfo myUserInfo = new UserRecentInfo();
            myUserInfo.setuId(params.get("ru"));
            boolean found = false;

            int sizeCount = 0;
            // Objects.equals tolerates null uids; sizeCount is raised first, so a match at the
            // second entry removes index 1.
            for (UserRecentInfo info : items) {
                sizeCount += 1;

                if (Objects.equals(info.getuId(), myUserInfo.getuId())) {
                    found = true;
                    break;
                }
            }
            if (found) {
                items.remove(sizeCount - 1);
            }
            // Saved even when no entry matched.
            PrefsManager.getInstance(getContext()).saveRecentList("uidreceklistkey", items);
        } catch (Exception e) {
            String message = "removeFromRecentListAlso: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError("FavoriteUserFragment", message);
        }
    }


    //<editor-fold description="Firestore utils">


    public static void addToFirestore(Context context, UserFriendRelationInfo friendInfo, boolean update) {
        // Writes only relations with S equal to 5 and only when update is true; otherwise the call
        // does nothing.
        if (friendInfo == null) return;
        if (friendInfo.getS() == 5) {
            if (update) {
                if (ServerLogInHelper.instance == null) return;

                CollectionReference friendRef = ServerLogInHelper.instance.getFirestore().collection("FriendRelation");

                // Takes a new document id before the write so the stored object carries its own
                // id, which later lets removeFromFirestore find it.
                final String uniqueID = friendRef.document().getId();

                friendInfo.setId(uniqueID);


                Task<Void> totalTask = friendRef.document(uniqueID).set(friendInfo);

                // On completion, success stores the relation locally and notifies the other user;
                // because the id is now set, updateFriendToFriendList will not call back into this
                // method.
                totalTask.addOnCompleteListener(task -> onAddToFirestoreComplete(context, friendInfo, update, task));


            }
        }
    }

    /**
     * Picks whichever uid in the relation is not the signed-in user and hands it to the latest
     * fragment instance. With current uid "A", uId "A" and reqId "B", the receiver is "B"; if
     * neither differs, nothing is sent.
     */
    private static void updateReceiverRelation(UserFriendRelationInfo friendInfo) {
        try {
            if (friendInfo == null) return;

            if (ServerLogInHelper.instance == null) return;
            FirebaseUser firebaseUser = ServerLogInHelper.instance.getAuth().getCurrentUser();
            String myCurrentUid = (firebaseUser != null) ? firebaseUser.getUid() : ("");

            String receiverUid = "";
            if (!Objects.equals(myCurrentUid, friendInfo.getuId())) {

                receiverUid = friendInfo.getuId();
            } else if (!Objects.equals(myCurrentUid, friendInfo.getReqId())) {
                receiverUid = friendInfo.getReqId();
            }
            // Needs a created fragment because notifyReceiverOfRelation is an instance method.
            if (!receiverUid.isEmpty() && currentInstance != null) {
                currentInstance.notifyReceiverOfRelation(receiverUid, friendInfo);

            }
        } catch (Exception e) {
            String message = "getReceiverUidAndUpdateRelationShip: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError("FavoriteUserFragment", message);
        }

    }

    /**
     * Resolves a token for the receiver and sends the relation as JSON; the send happens in the
     * callback, after this method returns.
     */
    public void notifyReceiverOfRelation(String receiverUid, UserFriendRelationInfo friendRelationInfo) {
        try {

            if (friendRelationInfo == null) return;
            ServerLogInHelper.updateUserField(receiverUid, recipientToken -> {

                sendRelationUpdate(friendRelationInfo, recipientToken);


            });
        } catch (Exception e) {
            String message = "updateRelationOtherSide: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError("FavoriteUserFragment", message);
        }

    }

    /**
     * Sends a single "notificationtype" with the whole relation serialized as JSON under
     * "friendrelationshipdata".
     */
    private static void sendRelationUpdate(UserFriendRelationInfo friendRelationInfo, String recipientToken) {

        HashMap<String, String> paramsMap = new HashMap<>();

        paramsMap.put("notificationtype", "friendrelationshipupdatedatserver");

        paramsMap.put("friendrelationshipdata", AppHelper.toJson(friendRelationInfo));


        HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder(recipientToken);


        builder.setParams(paramsMap);
        // The reply is only checked for logging; a failure does not roll back the stored relation.
        builder.send(response -> updateRelationOtherSide(friendRelationInfo, response));


    }

    /**
     * Parses the reply like onNotificationSentSuccess; a count above zero only logs, anything else
     * logs the relation JSON to Crashlytics.
     */
    private static void updateRelationOtherSide(UserFriendRelationInfo friendRelationInfo, String responses) {

        try {


            JSONObject jsonObject = new JSONObject(responses);

            if (jsonObject.has("success")) {
                String str = "" + jsonObject.get("success");

                int success = Integer.parseInt(str);

                if (success > 0) {
                    Log.d("FavoriteUserFragment", "updateRelationOtherSide: success");

                } else {//not sucess
                    Log.i("FavoriteUserFragment", "not success::" + success);
                    String obj = AppHelper.toJson(friendRelationInfo);

                    String message = "update not success:" + obj;
                    FirebaseCrashlytics.getInstance().log(message);


                }
            } else {
                Log.d("FavoriteUserFragment", "updateRelationOtherSide: jsonObject.has(\"success\") not");
            }
        } catch (Exception e) {
            String message = "updateRelationOtherSide: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError("FavoriteUserFragment", message);
        }
    }

    /**
     * Needs the document id set by addToFirestore; a relation without one, or a null helper
     * instance, is skipped silently.
     */
    public static void removeFromFirestore(UserFriendRelationInfo friendInfo) {
        if (friendInfo == null) return;

        if (friendInfo.getId() == null) return;

        if (ServerLogInHelper.instance == null) return;

        CollectionReference friendReference = ServerLogInHelper.instance.getFirestore().collection("FriendRelation");
        // The delete's result is not observed.
        friendReference.document(friendInfo.getId()).delete();

    }
    //</editor-fold>

    //<editor-fold description="List manage local utils">

    private static void onAddToFirestoreComplete(Context context, UserFriendRelationInfo sbuInfo, boolean status, Task task) {

        // On success the saved relation, now with its id, is stored locally and sent to the other
        // side. On failure, the error is logged and reported without another write.
        if (task.isSuccessful()) {
            // status here is the update flag, passed on unchanged.
            updateFriendToFriendList(context, sbuInfo, status);
            updateReceiverRelation(sbuInfo);

        } else {
            Log.d("FavoriteUserFragment", "addToFirestore: " + String.valueOf(task.getException()));
            ErrorReporter.getInstance().logError("FavoriteUserFragment", "addToFirestore failed: " + String.valueOf(task.getException()));
        }
    }

    /**
     * Removes the first entry matching the sender and receiver pair, then deletes that entry's document when update
     * is true.
     */
    public static void removeFriendFromFriendList(Context context, String senderId, String receiverId, boolean update) {
        // Removes at most one entry whose pair matches in either direction, so ("A","B") also
        // matches a stored ("B","A").
        ArrayList<UserFriendRelationInfo> list = PrefsManager.getInstance(context).getFriendList("friensfcslistbbhdkey");
        int i = 0;

        UserFriendRelationInfo localFriendInfo = null;

        for (UserFriendRelationInfo info : list) {
            i += 1;
            // Objects.equals lets null ids match only null.
            if ((Objects.equals(info.getuId(), senderId) && Objects.equals(info.getReqId(), receiverId))
                    || (Objects.equals(info.getuId(), receiverId) && Objects.equals(info.getReqId(), senderId))) {

                // i counts entries already passed, so undoing the increment gives the matching
                // index: a match at the first entry gives i 1, then 0.
                i -= 1;
                localFriendInfo = info;

                // Removing during the for-each is followed at once by break, so the iterator is
                // never advanced after the list changed.
                list.remove(i);
                break;

            }

        }
        // Saved whether or not a match was found.
        PrefsManager.getInstance(context).saveFriendList("friensfcslistbbhdkey", list);


        // With no match, localFriendInfo stays null and removeFromFirestore returns at once.
        if (update) {
            removeFromFirestore(localFriendInfo);
        }
    }


    /**
     * Replaces the stored entry whose uId matches, then writes to Firestore if the relation has no
     * id yet. An entry with no match is not added locally; only the Firestore write happens.
     */
    public static void updateFriendToFriendList(Context context, UserFriendRelationInfo sentp2pReuestUinfo, boolean update) {
        if (sentp2pReuestUinfo == null) return;
        try {
            ArrayList<UserFriendRelationInfo> friendList = PrefsManager.getInstance(context).getFriendList("friensfcslistbbhdkey");


            boolean friendinList = false;
            int exitatIndex = 0;
            for (UserFriendRelationInfo info : friendList) {
                exitatIndex += 1;
                // Matches on uId only, not on reqId, and assumes stored entries have non-null uId.
                if (info.getuId().equals(sentp2pReuestUinfo.getuId())) {
                    friendinList = true;
                    break;

                }


            }

            if (friendinList) {

                // exitatIndex is raised before the compare, so a match at the first entry gives
                // index 0.
                friendList.set(exitatIndex - 1, sentp2pReuestUinfo);
            } else {
                Log.d("FavoriteUserFragment", "addFriendToFriendList: else::");

            }
            PrefsManager prefsManager = PrefsManager.getInstance(context);
            prefsManager.saveFriendList("friensfcslistbbhdkey", friendList);


            // The id is null only before the first Firestore write; after addToFirestore sets it,
            // the repeat call from onAddToFirestoreComplete stops here.
            if (sentp2pReuestUinfo.getId() == null) {
                addToFirestore(context, sentp2pReuestUinfo, update);


            }
        } catch (Exception e) {
            String message = "updateFriendToFriendList: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError("FavoriteUserFragment", message);
        }


    }


    /**
     * Applies an "atfc" or "atfre" notification to the friend list; any other type is ignored.
     * update controls whether Firestore is written too.
     */
    public static void handleFriendNotification(Map<String, String> mappedData, Context context, boolean update) {
        try {


            String notificationType = mappedData.get("notificationtype");

            if (Objects.equals(notificationType, "atfc")) {
                UserFriendRelationInfo friendInfo = new UserFriendRelationInfo();
                // 5 is the status addToFirestore requires before it writes.
                friendInfo.setS(5);
                String suid = mappedData.get("su");
                String ruid = mappedData.get("ru");
                friendInfo.setuId(suid);
                friendInfo.setReqId(ruid);
                updateFriendToFriendList(context, friendInfo, update);
            } else if (Objects.equals(notificationType, "atfre")) {
                // The sender and recipient order does not matter here, since
                // removeFriendFromFriendList matches the pair both ways.
                String suid = mappedData.get("su");
                String ruid = mappedData.get("ru");
                removeFriendFromFriendList(context, suid, ruid, update);
            }
        } catch (Exception e) {
            String message = "maintainConfirmFavFriendList: Exception:" + e.getMessage();
            ErrorReporter.getInstance().logError("FavoriteUserFragment", message);
        }
    }


    //</editor-fold>


}
