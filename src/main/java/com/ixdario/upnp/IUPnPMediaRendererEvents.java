package com.ixdario.upnp;

/**
 * Events of the phone's own media renderer, passed on by UPnPMediaRenderer.
 */
public interface IUPnPMediaRendererEvents {

    void onURLUpdate(UPnPAVObject content);

    void onStateUpdate(int state);

    void onNewTransform(String masterId, float zoomFactor);

    void playTextCB(String resource, String text, String ttsId);

    void playTimedTextCB(String resource, String text, String ttsId, String id, String textStyleSheet);

    void getPlayTextQueueIDsCB(String array);

    void getTimedTextQueueIDsCB(String array);

    void deletePlayTextCB(String id);

    void deleteTimedTextCB(String id);

    void onVolumeChanged(int volume);

    void onProgressChanged(int progress, String time);

    void onNextCommand();

    void onPreviousCommand();

    void onStaticPlaylistSet(UPnPAVObject[] playlist, String upnpUDN, String upnpContainerId);

    void onStreamingPlaylistSet(UPnPAVObject[] playlist, String upnpContainerId);
}
