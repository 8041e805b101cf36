/*
 * A bottom bar view that shows the title of what the current renderer holds, with a play/pause
 * button, and steps a playlist onto that renderer one item at a time. While attached, its Handler
 * is registered on the EventBus, and handleMessage updates the shared fields playlist, position,
 * mode, lastState, continuePlayback and slideshowRunning, then usually calls updateUI2 to choose
 * visibility and title. In mode 0 it pushes the next item when the device reports a change from
 * playing to stopped. In mode 1 it pushes photos one by one, and hideRunnable, posted 6 seconds
 * ahead, steps to the next photo. Each renderer lookup goes through the AppEngine singleton and
 * the first service of its current renderer.
 */
package com.ixdario.philipstvapp2.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import lib.text.format.helper.LogUtils;
import lib.app.core.dlna.BaseService;
import lib.app.core.dlna.DmrService;
import lib.app.core.dlna.PlaybackInfo;
import lib.app.core.dlna.Renderer;
import lib.app.core.media.browse.MediaBrowse;
import lib.app.core.media.browse.player.PlaybackCommands;
import lib.app.core.media.browse.player.PhotoModule;
import lib.app.core.media.browse.player.PlayerModule;
import lib.app.core.util.NetUtils;
import lib.app.core.util.Settings;
import lib.app.core.util.EventBus;
import lib.app.core.util.Logger;
import lib.app.core.AppContext;
import lib.app.core.ui.BarClickListener;

import com.ixdario.philipstvapp2.JeevesLauncherActivity;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.services.AppEngine;
import com.ixdario.upnp.UPnPAVInfo;
import com.ixdario.upnp.UPnPAVObject;
import com.ixdario.upnp.UPnPEventInfo;

/**
 * Implements Handler.Callback so its own messageHandler delivers bus events to handleMessage on
 * the Looper of the thread that built the view, and View.OnClickListener for the play button.
 */
public class NowPlayingBar extends RelativeLayout implements Handler.Callback,
        View.OnClickListener {

    public static final String TAG = NowPlayingBar.class.getSimpleName();

    /**
     * The same array is passed to register on attach and to unregister on detach, so both must
     * stay in step. handleMessage switches on ordinals, so an event listed here that matches no
     * case falls to the default and is ignored.
     */
    public static final EventBus.Event[] PLAYBACK_EVENTS = {
            EventBus.Event.ADM_DMR_CAPABILITY_ADDED,EventBus.Event.ADM_DMR_CAPABILITY_LOST,
            EventBus.Event.DLNA_PLAY_NEXT,
            EventBus.Event.DLNA_DEVICE_UPDATE,
            EventBus.Event.CURRENT_AV_OBJECT,
            EventBus.Event.DLNA_PLAY_POSITION_CHANGED,
            EventBus.Event.SHOW_NOW_PLAYING_BAR,
            EventBus.Event.HIDE_NOW_PLAYING_BAR,
            EventBus.Event.UI_PLAY_NEXT,
            EventBus.Event.TVC_CONTEXT_CHANGED,
            EventBus.Event.SET_IMAGE_PLAYLIST, EventBus.Event.UI_PLAY_PREV,
            EventBus.Event.SET_PLAYLIST,
            EventBus.Event.UI_CLOSE,
            EventBus.Event.UI_PAUSE_IMAGE,
            EventBus.Event.UI_RESUME_IMAGE,
            EventBus.Event.UI_PUSH_SINGLE_MEDIA,
            EventBus.Event.AE_TV_SELECTION_CHANGE,
            EventBus.Event.UI_HIDE,
            EventBus.Event.UI_NEXT_IMAGE,
            EventBus.Event.UI_PRE_IMAGE};

    /**
     * This handler both receives bus events and runs hideRunnable, so removeCallbacks on it
     * cancels a pending photo step.
     */
    public final Handler messageHandler;
    /**
     * Null until onAttachedToWindow resolves the views. Bus registration happens after that
     * lookup, so handlers that touch these views run only after they are set.
     */
    public ImageView playButton = null;
    public TextView titleView = null;

    /**
     * While true, updateUI2 never makes the bar visible. Only the show event clears it.
     */
    public boolean forceHidden = false;
    /**
     * No code in this class assigns it, so it stays true unless other code changes it. Each path
     * that shows the bar checks it first.
     */
    public boolean visibleAllowed = true;
    /**
     * When false, a playing-to-stopped report in mode 0 starts the next item. When true, that
     * auto-advance is off. openPlayer passes its negation to the activity.
     */
    public boolean continuePlayback = true;

    /**
     * position may end equal to playlist.length after the last advance. updateUI2 and the advance
     * paths check bounds before indexing.
     */
    public UPnPAVObject[] playlist = null;
    public int position = 0;
    // 1 = photo slideshow mode, 0 = audio/video mode
    public int mode = 0;

    /**
     * The three constructors differ only in the superclass constructor they call. Each must create
     * messageHandler because the field is final.
     */
    public NowPlayingBar(Context context) {
        super(context);

        messageHandler = new Handler(this);
    }
    
    public NowPlayingBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        messageHandler = new Handler(this);
    }

    public NowPlayingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        messageHandler = new Handler(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Children are looked up on attach rather than in a constructor, so the inflated layout's
        // children exist by then.
        playButton = (ImageView) findViewById(R.id.media_bar_play);
        titleView = (TextView) findViewById(R.id.media_bar_title);

        playButton.setOnClickListener(this);
        setOnClickListener(new BarClickListener(this));

        // A slideshow that was running when the view detached lost its timer in
        // onDetachedFromWindow. It is re-posted here, and the remove first keeps only one step
        // pending.
        if (slideshowRunning && mode == 1) {
            messageHandler.removeCallbacks(hideRunnable);
            messageHandler.postDelayed(hideRunnable, 6000);
        }

        EventBus.register(messageHandler, PLAYBACK_EVENTS);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
     
        // Unregistering and cancelling the step timer stop a detached view from reacting to events
        // or pushing further photos.
        EventBus.unregister(messageHandler, PLAYBACK_EVENTS);
        messageHandler.removeCallbacks(hideRunnable);
    }

    /**
     * Before toggling, the play button makes sure the first renderer service is started, selected
     * in the controller and subscribed. In mode 1 it posts a pause or resume bus event based on
     * slideshowRunning. In mode 0 it sends PAUSE only when the service state is PLAYING, and
     * RESUME otherwise, so STOPPED and PAUSED both resume.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.media_bar_play:
                if (getRendererService() != null) {
                    Renderer renderer = getCurrentRenderer();
                    BaseService[] services = renderer.services;
                    if (services[0] != null) {
                        DmrService service = (DmrService) services[0];
                        if (!service.isRunning()) {
                            service.start();
                        }

                        // A missing engine or DMR id only logs a warning. The SUBSCRIBE action
                        // below is still sent.
                        if(renderer.getDmrId()!=null && AppEngine.getInstance()!=null) {
                        	AppEngine.getInstance().dmrController.selectDmr(renderer.getDmrId());
                         }else {
                        	Logger.warn(TAG, "current renderer dmrid is null"); 
                        }

                        service.sendAction(DmrService.Action.SUBSCRIBE);
                    } else {
                        Toast.makeText(this.getContext(), "DMR Not detected, Please check if DMR is on in TV",Toast.LENGTH_SHORT).show();
                    }

                    DmrService.State state = getRendererService().state;
                    // This bar is itself subscribed to both events posted here, so
                    // slideshowRunning changes when its own handler receives them, not in this
                    // method. The icon set shows the action the next tap will take.
                    if(mode==1){
                        if(slideshowRunning){
                            DmrService service = (DmrService) getCurrentRenderer().services[0];
                            EventBus.post(EventBus.Event.UI_PAUSE_IMAGE);
                            playButton.setImageResource(R.drawable.pta_mediatitle_play);
                        }else{
                           EventBus.post(EventBus.Event.UI_RESUME_IMAGE);
                           playButton.setImageResource(R.drawable.pta_mediatitle_suspend);
                        }
                    }else{
                    if (state == DmrService.State.PLAYING) {
                       Logger.debug(TAG, "Sending pause to device:");
                        if (getRendererService() != null) {
                            DmrService rendererService = getRendererService();
                            Logger.debug(DmrService.TAG, "pauseItem()");
                            rendererService.sendAction(DmrService.Action.PAUSE);
                        }
                    } else {
                        Logger.debug(TAG, "Sending resumeOnTaget");
                        if (getRendererService() != null) {
                            getRendererService().sendAction(DmrService.Action.RESUME);
                        }
                    }
                    }
                }
                break;

            case R.id.media_bar_up:
                openPlayer();
                break;

            default:
                break;
        }
    }

    /**
     * Returns null when the engine singleton is absent. Callers that dereference the result
     * directly, such as playNextOnStop, the previous-item branches and the slideshow end paths,
     * require a current renderer.
     */
    private static Renderer getCurrentRenderer() {
        final AppEngine appEngine = AppEngine.getInstance();
        if(appEngine!=null)
        {
        	return appEngine.currentRenderer;
        }
        return null;
        
    }

    /**
     * Null when the engine, its photo module or that module's playlist is absent. playNext and the
     * previous-photo branch read its length without a check, so they require a photo playlist.
     */
    private static UPnPAVObject[] getPhotoPlayingList() {
        final AppEngine appEngine = AppEngine.getInstance();
        if(appEngine==null)
        	return null;
       PhotoModule  photoModule = appEngine.photoModule;
        
        if(photoModule==null) {
        	return null;
        }else {
        	PhotoModule.Playlist playlist = photoModule.playlist;
            return playlist != null ? playlist.getPlayingList() : null;
        }
        
    }

    /**
     * Always the first service slot of the current renderer, cast to DmrService. It is null when
     * there is no renderer or that slot is empty, and each call looks the renderer up twice.
     */
    private static DmrService getRendererService() {
        return getCurrentRenderer() != null
                ? (DmrService) getCurrentRenderer().services[0]
                : null;
    }

    /**
     * Reads the photo module's playlist, not this bar's playlist field. For example, position 2
     * with shuffle off returns items[2], while -1 or items.length returns null.
     */
    public static UPnPAVObject getObjectAt(int position) {
        UPnPAVObject result = null;

        final AppEngine appEngine = AppEngine.getInstance();
        
        if(appEngine==null) {
        	return null;
        }
        
        PhotoModule photoModule = appEngine.photoModule;
        
        if(photoModule==null) {
        	return null;
        }
        
        final PhotoModule.Playlist playlist = photoModule.playlist;

        // Bounds are checked against items.length only. With shuffle on, the same index reads
        // shuffledItems, so that array must be at least as long.
        if (playlist != null && position < playlist.items.length && position >= 0) {
            result = Settings.isEnabled(Settings.Option.PHOTO_SHUFF_ON) ?
                    playlist.shuffledItems[position] : playlist.items[position];
        }

        return result;
    }

    /**
     * Stores the index in the photo module's playlist and broadcasts it. Nothing is stored or
     * posted when no playlist exists.
     */
    public static void setPhotoPosition(int position) {
        
        if(AppEngine.getInstance()==null) {
        	return;
        }
        
    final PhotoModule photoModule = AppEngine.getInstance().photoModule;
        
        if(photoModule==null) {
        	return ;
        }
      PhotoModule.Playlist playlist = photoModule.playlist;

        if (playlist != null) {
            playlist.position = position;

            EventBus.post(EventBus.Event.UI_UPDATE_CURRENT_POSITION, position);
        }
    }

    /**
     * Sends one object to the renderer's first service with the given mode and image duration, and
     * does nothing when that slot is empty. The photo paths in this class pass mode 1 and duration
     * 0.
     */
    public static void playOnRenderer(Renderer renderer, UPnPAVObject object, int method, int mode, int imageDuration) {

        if (renderer == null || object == null) {
            Logger.error(TAG, "Invalid parameters to push content on target");
            return;
        }

        DmrService service;
        Logger.debug(TAG, "playOntarget:renderer: " + renderer.getName());

        service = (DmrService) renderer.services[0];

        if (service != null) {
            renderer.getDmrId();
            service.play(object, mode, imageDuration);
        }
    }

    /**
     * msg.what is mapped back to an event, and the switch uses its ordinal, so these case numbers
     * depend on the declaration order of EventBus.Event. Reordering that enum changes which branch
     * runs. Every branch returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        final EventBus.Event event = EventBus.Event.fromCode(msg.what);
        Logger.info(TAG, "handleMessage : " + event);

        switch (event.ordinal()) {
            case 22:
                // Shows the bar only when the key event was handled for the current renderer, its
                // service state is PLAYING and showing is allowed.
                if (NetUtils.handleKeyEvent(getCurrentRenderer(), msg.obj) && getRendererService() != null
                        && getRendererService().state == DmrService.State.PLAYING && visibleAllowed) {
                    setVisibility(VISIBLE);
                }
                break;

            case 26:
                NetUtils.handleKeyEvent(getCurrentRenderer(), msg.obj);
                break;

            case 28:
                // Resets to mode 0 with no playlist. updateUI2 then hides the bar, because
                // canShowBar needs a playlist.
                continuePlayback = true;
                playlist = null;
                position = 0;
                mode = 0;
                updateUI2();
                break;

            case 43:
                // Only a Renderer payload whose transport is not in a playing state clears
                // playlist and mode here and cancels any pending photo step. Visibility is not
                // touched.
                if (msg.obj instanceof Renderer && getCurrentRenderer() != null
                        && !isPlayingState(((Renderer) msg.obj).transport.status)) {
                    messageHandler.removeCallbacks(hideRunnable);
                    playlist = null;
                    mode = 0;
                    continuePlayback = true;
                }
                break;

            case 61:
                LogUtils.logPosition(LogUtils.newBuilder("DLNA_PLAY_POSITION_CHANGED : "), msg.arg1, TAG);
                updateUI2();
                break;

            case 63: {
                updateUI2();
                // The string at key 17 of the event info is compared, ignoring case, with
                // transport state words. A missing value leaves lastState unchanged.
                String state = ((UPnPEventInfo)msg.obj).getStringValue(17);
                LogUtils.logValue("DLNA_DEVICE_UPDATE recieved: ", state, TAG);

                if (state == null) {
                    break;
                }

                // lastState holds the previous report, so only a playing-to-stopped change
                // advances. For example, lastState "playing", state "stopped", position 1 of 3 and
                // continuePlayback false call playNextOnStop, which starts item 2. A null
                // lastState, as before the first report, never advances.
                if (mode != 1 && lastState != null) {
                    if (playlist != null && state.equalsIgnoreCase("stopped") &&
                            lastState.equalsIgnoreCase("playing") && position < playlist.length &&
                            !continuePlayback) {
                        playNextOnStop();
                    }
                } else if (slideshowRunning && mode == 1 && lastState != null && state.equalsIgnoreCase("playing")) {
                    messageHandler.removeCallbacks(hideRunnable);
                    messageHandler.postDelayed(hideRunnable, 6000);
                }
                lastState = state;

                // Any word not matched below stays NO_MEDIA_PRESENT, which changes neither the
                // icon nor visibility.
                DmrService.State currentState = DmrService.State.NO_MEDIA_PRESENT;
                if (state.equalsIgnoreCase("Playing")) {
                    Logger.debug(TAG, "turning play");
                    currentState = DmrService.State.PLAYING;
                } else if (state.equalsIgnoreCase("paused_playback")) {
                    Logger.debug(TAG, "turning pause");
                    currentState = DmrService.State.PAUSED;
                } else if (state.equalsIgnoreCase("stopped")) {
                    Logger.debug(TAG, "turning stopped");
                    currentState = DmrService.State.STOPPED;
                }
                Logger.info(TAG, "updateUI state:" + currentState);

                if (currentState == DmrService.State.PLAYING) {
                    playButton.setImageResource(R.drawable.pta_mediatitle_suspend);
                } else if (currentState == DmrService.State.PAUSED) {
                    playButton.setImageResource(R.drawable.pta_mediatitle_play);
                } else if (currentState == DmrService.State.ERROR || currentState == DmrService.State.STOPPED) {
                    setVisibility(GONE);
                }
                break;
            }

            case 125: {
                Object obj = msg.obj;
                if (AppEngine.getInstance() != null) {
                    // Needs playerModule to be non-null whenever the engine exists.
                    PlayerModule.Session session = AppEngine.getInstance().playerModule.session;
                    if (getRendererService() != null && getRendererService().active) {
                        // The index at key 12 is stored one lower in the session: a value of 3
                        // becomes position 2. This happens only while the renderer service is
                        // active and a session exists.
                        int index = ((UPnPEventInfo) obj).getIntegerValue(12);
                        if (session != null) {
                            index--;
                            session.position = index;
                        }
                    }
                }
                updateUI2();
                break;
            }

            case 243:
                // Sets up a fresh mode-0 queue. continuePlayback false turns on auto-advance, and
                // lastState becomes a marker that matches none of the compared words. Only the
                // first item is sent, as a one-element list, and later items follow one at a time
                // as the device stops. A non-null payload must hold at least one item.
                mode = 0;
                continuePlayback = false;
                lastState = "unknown";
                playlist = (UPnPAVObject[]) msg.obj;
                position = 0;
                messageHandler.removeCallbacks(hideRunnable);
                if (playlist != null) {
                    UPnPAVObject[] singleItem = new UPnPAVObject[1];
                    singleItem[0] = playlist[position];
                    if(mode!=1){
                        PlaybackCommands.startPlayback(getCurrentRenderer(), singleItem, 0, 1);
                    }else{
                        PlaybackCommands.startPlayback(getCurrentRenderer(), singleItem, 0, 0);
                    }
                }
                   messageHandler.removeCallbacks(hideRunnable);
                break;

            case 244:
                lastState = "unknown";
                // Starts a slideshow from the payload's first item. The step timer is not posted
                // here. It starts when the device next reports playing, through the state-string
                // branch.
                mode = 1;
                slideshowRunning = true;
                playlist = (UPnPAVObject[]) msg.obj;
                playButton.setImageResource(R.drawable.pta_mediatitle_suspend);
                position = 0;
                messageHandler.removeCallbacks(hideRunnable);
                if (playlist != null) {
                    playOnRenderer(getCurrentRenderer(), playlist[position], 0, 1, 0);
                }
                break;

            case 245:
                // Setting "userstop" first lets playNextOnStop advance even when the transport
                // status is not a playing one.
                lastState = "userstop";
                playNextOnStop();
                break;

            // position is only decremented above 0. From 0 nothing is played and 0 is posted.
            case 246: {
                lastState = "userstop";
                LogUtils.logPosition(LogUtils.newBuilder("playprevmeida recieved, mCurrentPosition: "), position, TAG);
                // The renderer is dereferenced before the playlist check, so this branch needs a
                // current renderer even when playlist is null.
                final PlaybackInfo.Transport.Status currentStatus = getCurrentRenderer().transport.status;
                if (playlist != null &&
                        (isPlayingState(currentStatus) ||
                                lastState.equalsIgnoreCase("userstop"))) {
                    if (position > 0) {
                        position--;
                        UPnPAVObject[] single = {playlist[position]};
                        PlaybackCommands.startPlayback(getCurrentRenderer(), single, 0, 1);
                    }
                    EventBus.post(EventBus.Event.UI_UPDATE_CURRENT_POSITION, position);
                }
                break;
            }

            case 248:
                // After playlist is cleared, updateUI2 in mode 1 hides the bar.
                playlist = null;
                messageHandler.removeCallbacks(hideRunnable);
                slideshowRunning = false;
                updateUI2();
                break;

            case 249:
                // In photo mode, the remaining items and current index go to the activity's photo
                // player only while the bar is visible. playlist is cleared first either way, so
                // updateUI2 hides the bar.
                slideshowRunning = false;
                messageHandler.removeCallbacks(hideRunnable);
                if (mode == 1) {
                    UPnPAVObject[] items = playlist;
                    playlist = null;
                    if (getVisibility() == VISIBLE) {
                        JeevesLauncherActivity activity = (JeevesLauncherActivity) getContext();
                        updateUI2();
                        activity.showPlayer(MediaBrowse.Kind.PHOTO, items, position, false, true, false);
                    }
                }
                break;

            case 250:
                // Schedules the next step 6 seconds out, and marks the slideshow running so the
                // play button will pause it next.
                slideshowRunning = true;
                messageHandler.postDelayed(hideRunnable, 6000);
                break;

            case 251:
                // Cancelling first stops the timer from also advancing just after this manual
                // step.
                messageHandler.removeCallbacks(hideRunnable);
                playNext();
                break;

            case 252:
                // Mirrors playNext in reverse. At position 0 nothing changes. Otherwise the index
                // drops, and the item comes from the photo module's playlist, so both lists'
                // indexes are assumed to line up.
                messageHandler.removeCallbacks(hideRunnable);
                Logger.debug(TAG, "play pre recieved ");
                if(playlist!=null){
                    if (position == 0)
                        break;
                    position--;
                    // After a decrement this check rarely fails. It matters only if the photo
                    // module's list is shorter than the stored position.
                    if (position < getPhotoPlayingList().length) {
                       playOnRenderer(getCurrentRenderer(), getObjectAt(position), 0, 1, 0);
                        setPhotoPosition(position);
                    } else {
                        slideshowRunning = false;
                        DmrService service = (DmrService) getCurrentRenderer().services[0];
                        if (service != null) {
                            service.stop();
                            EventBus.post(EventBus.Event.UI_PLAYBACK_END);
                        }
                    }
                }
                break;

            case 253: {
                // Adopts the payload queue's items and current index with auto-advance off, since
                // continuePlayback is true.
                continuePlayback = true;
                final PlaybackInfo.Queue queue = (PlaybackInfo.Queue) msg.obj;
                position = queue.position;
                playlist = queue.items;
                messageHandler.removeCallbacks(hideRunnable);
                mode = 0;
                break;
            }

            case 254:
                updateUI2();
                break;

            case 256:
                // Clearing the flag before updateUI2 lets that call show the bar again.
                forceHidden = false;
                updateUI2();
                break;

            case 257:
                // Hides at once and sets the flag, so later updateUI2 calls keep the bar hidden
                // until it is cleared.
                setVisibility(GONE);
                forceHidden = true;
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * True while photos should auto-advance. onClick reads it to choose pause or resume, and
     * onAttachedToWindow reads it to restart the timer.
     */
    public boolean slideshowRunning = false;
    /**
     * The last transport state string seen, or a marker set in this class. It is null until first
     * set.
     */
    public String lastState;

    /**
     * Runs playNext to push the next photo, and is posted 6000 ms ahead on messageHandler.
     */
    public Runnable hideRunnable = new Runnable(){
        @Override
        public void run() {
        	playNext();
        }
    };

    /**
     * Chooses visibility and title from this bar's fields and the service's current item. In mode
     * 1, the bar is hidden once position reaches the end and shown only for image items. A failed
     * canShowBar, a missing item or forceHidden leaves visibility unchanged. In mode 0, the bar is
     * shown for audio, video or image items and hidden when canShowBar fails, the service or item
     * is missing, or forceHidden is set. A blank name keeps the previous title.
     */
    public final void updateUI2(){
       String TAG =NowPlayingBar.class.getSimpleName();

        if(mode==1){
            Logger.info(TAG, "updateUI(), PHOTO mode, is force hide:" + forceHidden+"mCurrentPosition : "+position);
            if(playlist==null || position>=playlist.length){
                setVisibility(GONE);
                return;
            }

            if(!canShowBar() || getRendererService()==null)
                return;

            UPnPAVObject uPnPAVObject = getRendererService().currentItem;
            if (uPnPAVObject != null && !forceHidden) {
                UPnPAVInfo.ObjectType type =
                        UPnPAVInfo.ObjectType.getType(uPnPAVObject.getIntegerValue(9));
                    if (type == UPnPAVInfo.ObjectType.IMAGEITEM) {
                        if(visibleAllowed){
                            setVisibility(VISIBLE);
                        }
                        String name = uPnPAVObject.getStringValue(0);
                        if (!TextUtils.isEmpty(name)) {
                            titleView.setText(name);
                        }
                    }
            } else {
                Logger.info(TAG, "uPnPAVObject is null");
            }
        }else{
            if (canShowBar() && getRendererService() != null) {
                UPnPAVObject uPnPAVObject = getRendererService().currentItem;
                if (uPnPAVObject != null && !forceHidden) {
                    UPnPAVInfo.ObjectType type =
                            UPnPAVInfo.ObjectType.getType(uPnPAVObject.getIntegerValue(9));

                    if (type == UPnPAVInfo.ObjectType.AUDIOITEM || type == UPnPAVInfo.ObjectType.VIDEOITEM || type == UPnPAVInfo.ObjectType.IMAGEITEM) {
                        if(visibleAllowed){
                            setVisibility(VISIBLE);
                        }
                        Logger.info(TAG, "updateUI(), Type" + type + "is force hide:"+forceHidden);

                        String name = uPnPAVObject.getStringValue(0);

                        if (!TextUtils.isEmpty(name)) {
                            titleView.setText(name);
                        }
                    }
                } else {
                    setVisibility(GONE);
                }
            } else {
                setVisibility(GONE);
            }
        }

    }

    /**
     * Needs a playlist first. When both the item's resource value (key 35, index 0) and the local
     * IP are non-null, an item whose value does not contain that IP is rejected. It then returns
     * true only when none of the six screens below is found by tag in the fragment manager.
     */
    public final boolean canShowBar() {
        if (playlist == null) {
            return false;
        }

        // Only logged; the check below reads the resource value again.
        String from = "";
        if(getRendererService() != null){
	        UPnPAVObject uPnPAVObject = getRendererService().currentItem;
	        
	        if(uPnPAVObject!=null) {
	        	 from = uPnPAVObject.getResourceValue(35, 0);
	        	 Logger.info(TAG, LogUtils.withPrefix(from, "current ip").append(NetUtils.getLocalIp(AppContext.get())).toString());
	        }
	        
	        if (uPnPAVObject != null && (uPnPAVObject.getResourceValue(35, 0) != null
	                && NetUtils.getLocalIp(AppContext.get()) != null && !uPnPAVObject.getResourceValue(35, 0).contains(NetUtils.getLocalIp(AppContext.get())))) {
	            return false;
	        }
        }
        JeevesLauncherActivity activity =
                (JeevesLauncherActivity) getContext();

        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            Fragment home =
                    fragmentManager.findFragmentByTag(JeevesLauncherActivity.Screen.AV_REMOTE_PLAYERS.name());
            Fragment photo =
                    fragmentManager.findFragmentByTag(JeevesLauncherActivity.Screen.PHOTO_REMOTE_PLAYERS.name());
            Fragment remoteControl =
                    fragmentManager.findFragmentByTag(JeevesLauncherActivity.Screen.REMOTE_CONTROL.name());
            Fragment settings =
                    fragmentManager.findFragmentByTag(JeevesLauncherActivity.Screen.SETTINGS.name());


            Fragment vodDetails =
                    fragmentManager.findFragmentByTag(JeevesLauncherActivity.Screen.VOD_DETAILS.name());

            Fragment avSelect =
                    fragmentManager.findFragmentByTag(JeevesLauncherActivity.Screen.AV_SELECT.name());

            return home == null && photo == null && remoteControl == null && settings== null && vodDetails==null && avSelect==null;

        }

        return false;
    }

    /**
     * With a service and a current item, it opens the activity screen that matches the item type,
     * passing this bar's playlist and position, and then hides the bar. For image items it returns
     * early when the photo module has no playlist. An unknown type returns and leaves the bar as
     * it is. Without a service it falls back to the home screen.
     */
    public final void openPlayer() {
        if (getRendererService() != null) {
            UPnPAVObject uPnPAVObject = getRendererService().currentItem;
            if (uPnPAVObject != null) {
                JeevesLauncherActivity activity =
                        (JeevesLauncherActivity) getContext();

                if (activity != null) {
                    UPnPAVInfo.ObjectType type =
                            UPnPAVInfo.ObjectType.getType(uPnPAVObject.getIntegerValue(9));

                    if (type == UPnPAVInfo.ObjectType.AUDIOITEM) {
                        activity.playMedia(MediaBrowse.Kind.MUSIC, playlist, position, !continuePlayback);
                    } else if (type == UPnPAVInfo.ObjectType.VIDEOITEM) {
                        activity.playMedia(MediaBrowse.Kind.VIDEO, playlist, position, !continuePlayback);
                    } else if (type == UPnPAVInfo.ObjectType.IMAGEITEM) {
                       if(AppEngine.getInstance().photoModule.playlist==null)
                           return;

                        boolean overrideTvPlaylist = (playlist != null);
                        activity.showPhotos(playlist, position, overrideTvPlaylist);
                    } else {
                        String errorMessage = "Invalid item type" + type;
                        return;
                    }
                    setVisibility(GONE);
                }
            }
        } else {
            JeevesLauncherActivity activity =
                    (JeevesLauncherActivity) getContext();

            if (activity != null) {
                activity.showHome();
            }
        }
    }

    /**
     * Moves to the next photo. Bounds come from the photo module's playing list and items come
     * through getObjectAt, so this bar's playlist acts only as a guard. With 5 photos, position
     * goes from 4 to 5, the slideshow flag clears, the service stops and playback end is posted.
     * position stays at 5, so updateUI2 in mode 1 then hides the bar.
     */
    public final void playNext() {
        Logger.debug(TAG, "playnext recieved ");
        if(playlist != null){
            position++;
            if(position<getPhotoPlayingList().length){
            	
                playOnRenderer(getCurrentRenderer(), getObjectAt(position), 0, 1, 0);
                setPhotoPosition(position);
            } else {
                slideshowRunning = false;
                DmrService service = (DmrService) getCurrentRenderer().services[0];
                if (service != null) {
                    service.stop();
                    EventBus.post(EventBus.Event.UI_PLAYBACK_END);
                }
            }
        }

    }

    /**
     * Steps through this bar's own playlist for mode 0. It needs a current renderer, and a
     * non-null lastState when the status is not a playing one.
     */
    public final void playNextOnStop() {
        LogUtils.logPosition(LogUtils.newBuilder("playnext recieved, mCurrentPosition"), position, TAG);

        Renderer renderer = getCurrentRenderer();
        final PlaybackInfo.Transport.Status currentStatus =
                renderer.transport.status;
        if (playlist != null &&
                (isPlayingState(currentStatus) ||
                        lastState.equalsIgnoreCase("userstop"))) {
            // position is incremented even past the end. After the last of 3 items it becomes 3,
            // no item starts, and 3 is posted.
            position++;
            if (position < playlist.length) {
                UPnPAVObject[] single = {playlist[position]};
                PlaybackCommands.startPlayback(getCurrentRenderer(), single, 0, 1);
            }
            EventBus.post(EventBus.Event.UI_UPDATE_CURRENT_POSITION, position);
        }
    }

    /**
     * True for five consecutive ordinals of the transport status enum, so like handleMessage it
     * depends on that enum's order. A null status throws on ordinal().
     */
    public static boolean isPlayingState(
            PlaybackInfo.Transport.Status currentStatus) {

        switch (currentStatus.ordinal()) {
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
                return true;

            default:
                return false;
        }
    }

}
