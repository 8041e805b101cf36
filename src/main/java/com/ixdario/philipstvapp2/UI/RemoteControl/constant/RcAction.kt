package com.ixdario.philipstvapp2.UI.RemoteControl.constant

/**
 * Every press the remote-control views report to their listener. The Long variants start a
 * repeating key, MotionUpAction stops it, and the PanelAction values open RcGroupActionDialog.
 */
enum class RcAction {
    Power, Keyboard, Alexa, QuickMenu, Back, Home, Source, OK,
    DirecUp, DirecDown, DirecLeft, DirecRight,
    DirecLongUp, DirecLongDown, DirecLongLeft, DirecLongRight,
    VolumeUp, VolumeDown, VolumeMute, VolumeLongUp, VolumeLongDown,
    ChannelTV, ChannelPlus, ChannelMinus, ChannelLongPlus, ChannelLongMinus,
    MotionUpAction,
    MorePanelAction, PlayPanelAction, ModelPanelAction,
    Info, Epg, Option,
    Play, Pause, Stop, Record, Forward, Backward,
    RedModel, GreenModel, OrangeModel, BlueModel
}
