/*
 * Runs one chat conversation screen. When the screen resumes with no socket, it loads the
 * conversation history over HTTP with the session token, fills the shared message list, and then
 * opens a WebSocket for live traffic. Typed text, uploaded camera or gallery files and
 * hold-to-record voice clips all end in sendMessage. sendMessage writes a JSON envelope to the
 * socket and appends the message to the list right away. Incoming socket frames are parsed and
 * appended to the same list. A visible connecting banner blocks sending until the socket reports
 * open, and it shows again whenever the socket closes or fails.
 */
package com.evveza.androidmatkaa;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lifecycle sets the order of work. onCreate only binds views and listeners. onResume starts
 * the history load, and that load's success is what opens the socket. onDestroy marks the session
 * closed before closing the socket, so the close does not trigger a reconnect.
 */
public class ChatScreen extends AppCompatActivity {

    private EditText messageInput;
    private android.widget.ImageView sendButton;
    private RecyclerView messageList;
    /**
     * This is the same list instance the adapter renders. The history load, the socket's onMessage
     * and sendMessage append to it, each on the UI thread, and each then calls
     * notifyDataSetChanged and scrolls to the last item.
     */
    private ArrayList<Message> messages;
    private AdapterMessage adapter;
    RelativeLayout recordingView;
    RelativeLayout recordingHolder;
    ObjectAnimator scaleDown;
    RelativeLayout editbox_parent;
    private MediaRecorder mediaRecorder;
    /**
     * This is reassigned at each recording start to one fixed file name in the external cache
     * directory, so every recording overwrites the last one. uploadAudio reads it after the
     * recorder is released.
     */
    private String audioFilePath;
    TouchLinearLayout sendParent;
    TextView recordingTime;
    /**
     * This mirrors whether the input box holds any characters. A press on the send control either
     * records audio (false) or sends the text on release (true).
     */
    boolean hasText = false;
    TextView chat_title;
    /**
     * This is the GET target for apicall. onCreate appends "/" plus the chat id when the launching
     * intent carries one.
     */
    String historyUrl = constant.project_root + "/conversations";
    /**
     * This is the uptime in milliseconds when the recorder actually started. The timer measures
     * elapsed time from it.
     */
    private long startHTime = 0L;
    long timeInMilliseconds = 0L;
    /**
     * This accumulates each stopped recording's elapsed time. startAudioRecording resets it to
     * zero, so the display always starts at 00:00.
     */
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    /**
     * This handler is built during activity construction, so it posts to the main thread. It
     * carries the timer ticks and the delayed reconnects, and onDestroy clears both.
     */
    private Handler customHandler = new Handler();
    /**
     * This stays empty until the intent extra or the history response fills it. It is sent in the
     * X-Conversation-Id socket header and in every outgoing payload.
     */
    String chat_id = "";
    LinearLayout attachmentWindow;

    /**
     * This is set only in onDestroy. Socket close and failure callbacks check it, so a screen
     * being torn down never schedules a new connection.
     */
    boolean isSessionClosed = false;
    boolean isAttachmentOpen = false;
    /**
     * This is the absolute path of the temp file handed to the camera app. The REQUEST_CODE_CAMERA
     * result reads the photo back from it.
     */
    private String mCurrentPhotoPath;
    /**
     * This is 104,857,600 bytes. Gallery picks larger than this are refused before any upload
     * starts.
     */
    private static final long MAX_FILE_SIZE = 100 * 1024 * 1024; // 100 MB
    private static final int REQUEST_CODE_CAMERA = 1;

    /**
     * Image, video and audio picks all use this code, so onActivityResult handles them in one
     * branch.
     */
    private static final int REQUEST_CODE_GALLERY = 2;
    private static final int REQUEST_CODE_AUDIO_PERMISSION = 2;
    private static final String API_URL = constant.project_root + "/messages/websocket";
    /**
     * The socket address comes from the JVM system property chat_socket_url when it is set, and
     * otherwise from this default.
     */
    private static final String REVERB_URL = System.getProperty("chat_socket_url", "wss://chat-server.example:8080/chat");
    LinearLayout imageSelect, videoSelect, audioSelect, cameraSelect;

    private static final String IMAGE_DIRECTORY_NAME = "updates";
    /**
     * This is the current socket. It is null before the first connection and between a close and
     * the delayed reconnect. onResume uses null to decide whether to load history again.
     */
    private WebSocket webSocket;
    LinearLayout connecting;
    LinearLayout onlineStatus;
    /**
     * This is the session token read from preferences in onCreate, or an empty string when none is
     * stored. It is sent as a socket header and inside every message payload.
     */
    private String session;
    private boolean isConnecting = false;
    /**
     * Binds every view and wires the attachment panel, recording touch control and text watcher.
     * It also builds the adapter and the pulse animation, and reads the session and chat id. The
     * history load is left to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_screen);
        messageInput = findViewById(R.id.messageEditText);
        sendButton = findViewById(R.id.sendButton);
        messageList = findViewById(R.id.recyclerView);
        sendParent = findViewById(R.id.sendParent);
        editbox_parent = findViewById(R.id.editbox_parent);
        recordingView = findViewById(R.id.recordingView);
        recordingHolder = findViewById(R.id.recordingHolder);
        chat_title = findViewById(R.id.chat_title);
        connecting = findViewById(R.id.connecting);
        onlineStatus = findViewById(R.id.onlineStatus);
        attachmentWindow = findViewById(R.id.attachmentWindow);
        recordingTime = findViewById(R.id.recordingTime);
        imageSelect = findViewById(R.id.imageSelect);
        videoSelect = findViewById(R.id.videoSelect);
        audioSelect = findViewById(R.id.audioSelect);
        cameraSelect = findViewById(R.id.cameraSelect);

        // Updates the mm:ss recording timer while audio is being recorded
        updateTimerThread = new Runnable() {

            public void run() {
                // Here is a worked example. If the recorder started at uptime 10000 and it is now
                // 75500, the elapsed time is 65500 ms. That gives secs 65, then mins 1 and secs 5,
                // shown as "01:05".
                timeInMilliseconds = SystemClock.uptimeMillis() - startHTime;
                updatedTime = timeSwapBuff + timeInMilliseconds;
                int secs = (int) (updatedTime / 1000);
                int mins = secs / 60;
                secs = secs % 60;
                if (recordingTime != null) {
                    recordingTime.setText(String.format("%02d", mins) + ":" + String.format("%02d", secs));
                }
                // Reposting itself with zero delay makes the tick run again on every pass of the
                // main loop. It keeps running until removeCallbacks in stop, cancel or onDestroy.
                customHandler.postDelayed(this, 0);
            }

        };

        // The back arrow goes through the onBackPressed override, so an open attachment panel
        // closes before the screen does.
        findViewById(R.id.back).setOnClickListener(view -> onBackPressed());
        sendParent.setImageView(sendButton);
        findViewById(R.id.attachImageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (attachmentWindow.getVisibility() == View.VISIBLE) {
                    attachmentWindow.setVisibility(View.GONE);
                } else {
                    attachmentWindow.setVisibility(View.VISIBLE);
                }
            }
        });
        imageSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery("image");
            }
        });
        videoSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery("video");
            }
        });
        audioSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Audio picks need READ_MEDIA_AUDIO. When it is missing, only the permission
                // request is made here, and the picker opens on a later tap once the permission is
                // granted.
                if (ContextCompat.checkSelfPermission(ChatScreen.this, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // If not granted, request the permission
                    ActivityCompat.requestPermissions(ChatScreen.this, new String[]{Manifest.permission.READ_MEDIA_AUDIO}, 4632);
                } else {
                    // If already granted, proceed with gallery access
                    openGallery("audio");
                }
            }
        });
        cameraSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });




        messages = new ArrayList<>();
        // The adapter holds this list instance, so later appends followed by notifyDataSetChanged
        // are what the screen shows.
        adapter = new AdapterMessage(this, messages);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        messageList.setAdapter(adapter);

        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.2f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.2f);
        // The recording indicator grows to 1.2 times its size over 310 ms and shrinks back, so a
        // full pulse takes about 620 ms. It repeats until end() in stop or cancel.
        scaleDown = ObjectAnimator.ofPropertyValuesHolder(recordingView, scaleX, scaleY);
        scaleDown.setDuration(310);

        scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDown.setRepeatMode(ObjectAnimator.REVERSE);
        SharedPreferences prefs = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);
        session = prefs.getString("session", "");
        sendParent.setEditText(messageInput);
        // The touch layout reports press, release, cancel and a text send. Press and release map
        // to starting and stopping the recorder, and cancel discards the clip.
        sendParent.setTouchListener(new TouchLinearLayout.TouchListener() {
            @Override
            public void onStartRecording() {
                Log.e("recording", "start");
                if (ContextCompat.checkSelfPermission(ChatScreen.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // If not granted, request the permission
                    ActivityCompat.requestPermissions(ChatScreen.this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_AUDIO_PERMISSION);
                } else {
                    // With text in the box, a press does not start the recorder. The text is sent
                    // on release by stopAudioRecording instead.
                    if (hasText) {
                        String messageText = messageInput.getText().toString().trim();
                        if (!messageText.isEmpty()) {

                        }
                    } else {
                      startAudioRecording();
                    }
                }
            }

            @Override
            public void onStopRecording() {
                Log.e("recording", "stop");
                // On release, stopAudioRecording either sends the typed text or finishes and
                // uploads the recording, depending on hasText.
                stopAudioRecording();
            }
            @Override
            public void onCancelRecording() {
                Log.e("recording","cancel");
                cancelAudioRecording();
            }
            @Override
            public void onSendText() {
                String messageText = messageInput.getText().toString().trim();
                if (!messageText.isEmpty()) {
                    // Empty attachment, type, thumbnail and duration values mark a plain text
                    // message. sendMessage clears the box only when the send goes through.
                    sendMessage(messageText,"","","","");
                }

            }
        });


        // This watcher keeps hasText and the send or mic icon in step with the box. Clearing the
        // box after a send switches it back to the mic.
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, even spaces alone, shows the send icon and sets hasText.
                // Senders trim the text, so a message of only spaces sends nothing.
                if (s != null && s.length() > 0) {
                    sendButton.setImageDrawable(getDrawable(R.drawable.send_img));
                    hasText = true;
                } else {
                    sendButton.setImageDrawable(getDrawable(R.drawable.mic));
                    hasText = false;

                }
            }
        });
        // The history URL is built only here. If apicall later fills chat_id from the response,
        // historyUrl keeps the bare URL.
        if (getIntent().hasExtra("chat_id"))
        {
            chat_id = getIntent().getStringExtra("chat_id");
            historyUrl = historyUrl + "/" + chat_id;

        }

    }
    /**
     * Opens the system picker on the matching MediaStore collection. An unknown type opens
     * nothing. The flag set here is cleared in onResume.
     */
    private void openGallery(String upload_type) {
        isAttachmentOpen = true;
        switch(upload_type) {
            case "image":
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_CODE_GALLERY);
                break;

            case "video":
                Intent videoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(videoIntent, REQUEST_CODE_GALLERY);
                break;

            case "audio":
                Intent audioIntent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(audioIntent, REQUEST_CODE_GALLERY);
                break;
        }
    }

    /**
     * Uploads the last recording from its cache file. On success it sends a "file" message
     * carrying the url and file_type from the server's JSON. The thumbnail and duration come from
     * the uploader's mediaDetails map. A response without url or file_type shows an error toast,
     * and nothing is sent.
     */
    private void uploadAudio() {
        Log.e("upload","audio");
        Uri audioUri = Uri.fromFile(new File(audioFilePath));
        UploadFile uploadFile = new UploadFile(this);
        uploadFile.uploadImage(audioUri, new UploadCallback() {
            @Override
            public void onSuccess(String response, Map<String, String> mediaDetails) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String attachment_url = jsonObject.getString("url");
                    String attachment_type = jsonObject.getString("file_type");
                    // The literal content "file" marks attachment messages. The actual media is
                    // identified by the url and type fields.
                    sendMessage("file",attachment_url,attachment_type,mediaDetails.get("thumbnail"),mediaDetails.get("duration"));
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(ChatScreen.this,"Error processing audio",Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(String errorMessage) {
                Log.e("error",errorMessage);
                Toast.makeText(ChatScreen.this,"Error uploading audio: " + errorMessage,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Creates an empty file in the app's external pictures directory for the camera to write into.
     * createTempFile adds a unique suffix after the timestamp prefix, so two shots in the same
     * second get different files. The method returns null on IOException, and then openCamera does
     * not launch the camera.
     */
    private File createImageFile() {
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            image = File.createTempFile(
                    imageFileName,
                    ".jpg",
                    storageDir
            );
            // The path is kept in a field because the camera result arrives in a separate
            // callback.
            mCurrentPhotoPath = image.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * The attachment panel is closed first, whatever the result. Only RESULT_OK continues to an
     * upload. Both upload paths end in a "file" message whose thumbnail is empty unless the server
     * returns thumbnail_url.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (attachmentWindow.getVisibility() == View.VISIBLE) {
            attachmentWindow.setVisibility(View.GONE);
        }
        Log.e("result","result");
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    // The camera wrote to the file passed as EXTRA_OUTPUT, so the photo is read
                    // from the saved path rather than from the returned intent.
                    File file = new File(mCurrentPhotoPath);
                    Uri imageUri = Uri.fromFile(file);

                    UploadFile uploadFile = new UploadFile(this);
                   uploadFile.uploadImage(imageUri,new UploadCallback() {
                       @Override
                       public void onSuccess(String response, Map<String, String> mediaDetails) {
                           try {
                               JSONObject jsonObject = new JSONObject(response);
                               String imageUrl = jsonObject.getString("url");
                               String fileType = jsonObject.getString("file_type");
                               String thumbnailUrl = "";
                               if (jsonObject.has("thumbnail_url")) {
                                   thumbnailUrl = jsonObject.getString("thumbnail_url");
                               }
                               // Photos carry no duration, so an empty string is sent in that
                               // field.
                               sendMessage("file",imageUrl,fileType,thumbnailUrl,"");
                           } catch (JSONException e) {
                               e.printStackTrace();
                               Toast.makeText(ChatScreen.this,"Error processing image",Toast.LENGTH_SHORT).show();
                           }
                       }

                       @Override
                       public void onError(String errorMessage) {
                           Toast.makeText(ChatScreen.this,"Error uploading image: " + errorMessage,Toast.LENGTH_SHORT).show();
                       }
                   });
                    break;

                case REQUEST_CODE_GALLERY:
                    Log.e("result","galarry");
                    // For ACTION_PICK, the returned intent's data is the content URI of the chosen
                    // item.
                    Uri galleryUri = data.getData();
                    if (galleryUri != null) {
                        // getFileSize returns 0 when the size cannot be read, and 0 is not above
                        // the limit, so such a file still goes on to upload.
                        long fileSize = getFileSize(galleryUri);
                        if (fileSize > MAX_FILE_SIZE) {
                            Toast.makeText(this, "File size is too large", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        UploadFile galleryUploader = new UploadFile(this);
                        galleryUploader.uploadImage(galleryUri, new UploadCallback() {
                            @Override
                            public void onSuccess(String response, Map<String, String> mediaDetails) {

                                Log.e("result",response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String imageUrl = jsonObject.getString("url");
                                    String fileType = jsonObject.getString("file_type");
                                    String thumbnailUrl = "";
                                    if (jsonObject.has("thumbnail_url")) {
                                        thumbnailUrl = jsonObject.getString("thumbnail_url");
                                    }
                                    sendMessage("file",imageUrl,fileType,thumbnailUrl,"");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(ChatScreen.this,"Error processing file",Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(String errorMessage) {
                                Toast.makeText(ChatScreen.this,"Error uploading file: " + errorMessage,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * Audio sizes come from the MediaStore SIZE column, other types from the opened file's length.
     * The result stays 0 when there is no cursor row, no column, no file, or an exception, and
     * exceptions also show a toast.
     */
    public long getFileSize(Uri uri) {
        long size = 0;
        try {
            String fileType = getContentResolver().getType(uri);
            // getType can return null for an unknown type. That case falls through to the file
            // descriptor branch.
            if (fileType != null && fileType.startsWith("audio/")) {
                // Use a different method to get file size for audio files

                String[] projection = {MediaStore.Audio.Media.SIZE};
                Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
                    if (columnIndex != -1) {
                        size = cursor.getLong(columnIndex);
                    }
                    cursor.close();
                }
            } else {
                // The descriptor is opened read-only just to stat the file, and it is closed once
                // the size is read.
                ParcelFileDescriptor fileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
                if (fileDescriptor != null) {
                    size = fileDescriptor.getStatSize();
                    fileDescriptor.close();
                }
            }
        } catch (SecurityException e) {
            Log.e("ChatScreen", "SecurityException: " + e.getMessage());
            Toast.makeText(this, "Permission denied to access this audio file", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.e("ChatScreen", "IOException: " + e.getMessage());
            Toast.makeText(this, "Error accessing file", Toast.LENGTH_SHORT).show();
        }
        return size;
    }



    /**
     * Opens the live socket with the session and conversation id as headers. The listener methods
     * run on OkHttp's threads, so every view or list change is posted with runOnUiThread.
     */
    private void initWebSocket() {
        // webSocket is set back to null only by reconnect, so one socket is open at a time; a
        // closed or failed one is replaced a second later.
        if (webSocket == null && !isConnecting) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(REVERB_URL)
                    .addHeader("X-Session-Token", session)
                    .addHeader("X-Conversation-Id", chat_id)
                    .build();
            webSocket = client.newWebSocket(request, new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    Log.e("onOpen",response.message());
                    // The banner swap happens only while the connecting banner is showing. The
                    // online badge then hides again after one second.
                    runOnUiThread(() -> {
                        if (connecting.getVisibility() == View.VISIBLE) {
                            connecting.setVisibility(View.GONE);
                            onlineStatus.setVisibility(View.VISIBLE);
                            Handler handler = new Handler();
                            handler.postDelayed(() -> {
                            onlineStatus.setVisibility(View.GONE);
                            }, 1000);
                        }
                    });
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    Log.e("onMessage",text);
                    runOnUiThread(() -> {
                        try
                        {
                            // Every listed field must be present. A missing one throws
                            // JSONException, and the frame is dropped with only a stack trace. The
                            // sender is treated as admin only when is_admin equals 1.
                            JSONObject data = new JSONObject(text);
                            String content = data.getString("content");
                            boolean isFromAdmin;
                            if (data.getInt("is_admin") == 1)
                            {
                                isFromAdmin = true;
                            } else {
                                isFromAdmin = false;
                            }
                            String formatted_time = data.getString("formatted_time");
                            String attachment_type = data.getString("attachment_type");
                            String attachment_url = data.getString("attachment_url");
                            String thumbnail = data.getString("thumbnail");
                            String duration = data.getString("duration");
                            Message message = new Message(content,isFromAdmin,attachment_url,attachment_type,formatted_time,thumbnail,duration);
                            messages.add(message);
                            adapter.notifyDataSetChanged();
                            messageList.scrollToPosition(messages.size() - 1);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    });

                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    // A close that starts at the server side leads to a reconnect unless the
                    // screen is being destroyed. The closing socket is passed along so reconnect
                    // can ignore a socket that is no longer current.
                    Log.e("closing",reason);
                    isConnecting = false;
                    if (!isSessionClosed) reconnect(webSocket);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    // A failure is handled like a close. It triggers a reconnect unless the screen
                    // is being destroyed.
                    isConnecting = false;
                    if (!isSessionClosed) reconnect(webSocket);
                }
            });
        }
    }

    /**
     * The socket closed or failed while the screen is open: the connecting banner shows again, so
     * sends are refused until a new socket, opened a second later, is open.
     */
    private void reconnect(WebSocket closed) {
        runOnUiThread(() -> {
            // Here is a trace. If one socket reports both a close and a failure, both calls pass
            // this check, because the field is only cleared after the delay. The first delayed
            // task then nulls the field and opens a new socket. The second task sees a different
            // current socket and does nothing.
            if (closed != webSocket || isSessionClosed) return;
            connecting.setVisibility(View.VISIBLE);
            customHandler.postDelayed(() -> {
                // The check is repeated because the current socket may already have been replaced
                // during the one-second wait.
                if (closed == webSocket) {
                    webSocket = null;
                    initWebSocket();
                }
            }, 1000);
        });
    }

    private void sendMessage(String messageText, String attachmentUrl, String file_type,String thumbnail,String duration) {
        // Sending is refused while the connecting banner is visible. Only onOpen hides it and
        // reconnect shows it again, so this stops sends while no socket is open.
        if (connecting.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, "Please wait, Trying to connect with chat service", Toast.LENGTH_SHORT).show();
            return;
        }

        // The payload is wrapped as {"data": {...}} with seven fields: session token, conversation
        // id, content, attachment url, attachment type, thumbnail and duration.
        JSONObject message = new JSONObject();
        try {
            message.put("data", new JSONObject()
                    .put("session_token", session)
                    .put("conversation_id", chat_id)
                    .put("content", messageText)
                    .put("attachment_url", attachmentUrl)
                    .put("attachment_type", file_type)
                    .put("thumbnail", thumbnail)
                    .put("duration", duration));

            // The message is added to the list right after being queued on the socket, without
            // waiting for any reply from the server.
            webSocket.send(message.toString());
            Log.d("WebSocket", "Sent message: " + messageText);
            // The local time stamp uses a 12-hour clock with AM or PM, for example "03:07 PM".
            // Incoming messages instead carry formatted_time from the server.
            String formatted_time = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date());
            boolean isFromAdmin;
            SharedPreferences prefs = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);
            // For a local message, the admin flag comes from the stored is_admin preference rather
            // than from the payload.
            if (prefs.getInt("is_admin", 0) == 1)
            {
                isFromAdmin = true;
            } else {
                isFromAdmin = false;
            }
            // Clearing the box fires the text watcher, which sets hasText to false and restores
            // the mic icon.
            messageInput.setText("");
            Message msg = new Message(messageText,isFromAdmin,attachmentUrl,file_type,formatted_time,thumbnail,duration);
            messages.add(msg);
            adapter.notifyDataSetChanged();
            messageList.scrollToPosition(messages.size() - 1);
        } catch (JSONException e) {
            // On a JSON error nothing is sent, and the list is not changed.
            Log.e("ChatScreen", "JSON error", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recording in progress is cancelled, and no timer tick or reconnect stays posted.
        cancelAudioRecording();
        customHandler.removeCallbacksAndMessages(null);
        // The flag is raised before close, so any onClosing or onFailure that the close triggers
        // does not start a reconnect.
        isSessionClosed = true;
        if (webSocket != null) {
            webSocket.close(1000, "Activity destroyed");
        }
    }



    /**
     * This is assigned in onCreate. The same instance is the token that removeCallbacks uses to
     * stop the timer.
     */
    Runnable updateTimerThread;
    /**
     * Starts a recording only when the box is empty. The timer fields are reset and the recording
     * panel is shown before the recorder is ready. Any IOException or RuntimeException during
     * setup goes to cancelAudioRecording, which tears the panel down again once a recorder exists.
     */
    private void startAudioRecording() {
        if (!hasText) {
            try {
                startHTime = 0L;
                timeInMilliseconds = 0L;
                timeSwapBuff = 0L;
                updatedTime = 0L;
                recordingHolder.setVisibility(View.VISIBLE);
                scaleDown.start();

                editbox_parent.setVisibility(View.INVISIBLE);
                // The output file has one fixed name in the external cache directory, and it is
                // overwritten on each recording.
                audioFilePath = getExternalCacheDir().getAbsolutePath() + "/recorded_audio.3gp";

                // MediaRecorder requires this order: source, output format, encoder, output file,
                // then prepare and start. A call out of order throws IllegalStateException, which
                // the outer catch turns into a cancelled recording.
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mediaRecorder.setOutputFile(audioFilePath);

                try {
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                    // The start time is taken only after start() succeeds, so the display counts
                    // from real capture.
                    startHTime = SystemClock.uptimeMillis();
                    customHandler.postDelayed(updateTimerThread, 0);
                } catch (IOException e) {
                    e.printStackTrace();
                    cancelAudioRecording();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                cancelAudioRecording();
            }
        }

    }

    /**
     * When text is present, release sends the trimmed text instead of touching the recorder.
     * Otherwise it finishes the clip and uploads it. Nothing happens when no recorder is active.
     */
    private void stopAudioRecording() {

        if (hasText) {
            String messageText = messageInput.getText().toString().trim();
            Log.e("message",messageText);
            if (!messageText.isEmpty()) {
                sendMessage(messageText,"","","","");
                messageInput.setText("");
            }
        } else {
            Log.e("recording", "stop");
            if (mediaRecorder != null) {
                try {
                    // stop() throws a RuntimeException when no valid audio was captured, for
                    // example when the button is released right after start. In that case nothing
                    // is uploaded and the recording is cancelled.
                    mediaRecorder.stop();
                    mediaRecorder.release();
                    mediaRecorder = null;

                    editbox_parent.setVisibility(View.VISIBLE);
                    recordingHolder.setVisibility(View.GONE);
                    scaleDown.end();


                    // Because startAudioRecording resets this sum, it only holds the latest clip's
                    // length until the next start.
                    timeSwapBuff += timeInMilliseconds;
                    updatedTime = 0;
                    customHandler.removeCallbacks(updateTimerThread);
                    // The upload starts after release(), so the recorder has finished writing the
                    // file by then.
                    uploadAudio();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    cancelAudioRecording();
                }
            }
        }
    }

    /**
     * Same teardown as stopping, but nothing is uploaded. The cache file stays until the next
     * recording reuses it. A stop() that throws (nothing captured, or the recorder never started)
     * still releases the recorder and resets the view.
     */
    private void cancelAudioRecording() {
        Log.e("recording", "stop");
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;

            editbox_parent.setVisibility(View.VISIBLE);
            recordingHolder.setVisibility(View.GONE);
            scaleDown.end();

            timeSwapBuff += timeInMilliseconds;
            updatedTime = 0;
            customHandler.removeCallbacks(updateTimerThread);
        }
    }
    @Override
    public void onBackPressed() {
        // An open attachment panel takes the back press and closes. Only a second press leaves the
        // screen.
        if (attachmentWindow.getVisibility() == View.VISIBLE) {
            attachmentWindow.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Shows a progress dialog and fetches the history with the stored session header. On success
     * it fills the chat id if it is empty, sets the title for admins, appends every message and
     * then opens the socket. A parse error shows a generic error dialog, and a network error shows
     * a toast. In both failure cases no socket is opened, so the next onResume tries again.
     */
    private void apicall() {
        ViewDialog progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        RequestQueue requestQueue = Application.requestQueue(getApplicationContext());
        StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.GET, historyUrl, response -> {
            Log.e("response", response);
            progressDialog.hideDialog();
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A chat id from the intent wins. The response's id is used only when none was
                // given.
                if (chat_id.isEmpty()) {
                    chat_id = jsonObject.getString("id");
                }
                SharedPreferences prefs = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);
                // Only admins see the other user's mobile number and name as the title. Other
                // users keep the title from the layout.
                if (prefs.getInt("is_admin", 0) == 1)
                {
                    JSONObject userObject = jsonObject.getJSONObject("user");
                    chat_title.setText(userObject.getString("mobile") + " ( "+userObject.getString("name") + " )");
                }
                JSONArray messageArray = jsonObject.getJSONArray("messages");
                // Each item's is_from_admin equal to 1 marks an admin message. Items are appended
                // after whatever the list already holds, since it is not cleared first.
                for (int i = 0; messageArray.length() > i; i++) {
                    JSONObject messageObject = messageArray.getJSONObject(i);
                    String formatted_time = messageObject.getString("formatted_time");
                    String attachment_type = messageObject.getString("attachment_type");
                    Message message = new Message(
                                        messageObject.getString("content"),
                                        messageObject.getInt("is_from_admin") == 1,
                                        messageObject.getString("attachment_url"),
                                        attachment_type,
                                        formatted_time,
                                        messageObject.getString("thumbnail"),
                                        messageObject.getString("duration")
                                );
                                messages.add(message);
                }
                adapter.notifyDataSetChanged();
                messageList.scrollToPosition(messages.size() - 1);
                // The socket opens only after the history is in place, so live messages appear
                // after the loaded ones.
                initWebSocket();
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.hideDialog();
                constant constant = new constant();
                constant.showErrorDialog(ChatScreen.this, new JSONObject());
            }
        }, error -> {
            error.printStackTrace();
            progressDialog.hideDialog();
            Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The header value is read from preferences again at send time, with null as the
                // default, rather than taken from the session field.
                params.put("X-Session-Token", getSharedPreferences(constant.prefs, Context.MODE_PRIVATE).getString("session", null));
                return params;
            }
        };
        int socketTimeout = 0;
        // The policy sets an initial timeout of 0 ms, together with Volley's default retry count
        // and backoff multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        requestQueue.add(postRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webSocket == null) {
            apicall();
        }
        isAttachmentOpen = false;
    }

    private void openCamera() {
        isAttachmentOpen = true;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera intent is sent only when some app can handle it. Otherwise a toast is shown.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = createImageFile();
            if (photoFile != null) {
                // The authority is the package name plus ".provider". It must match the
                // FileProvider declared for this app, or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA);
            }
        } else {
            Toast.makeText(this, "Unable to open camera", Toast.LENGTH_SHORT).show();
        }
    }
}
