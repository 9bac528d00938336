/*
 * Holds the current video-link configuration as a process-wide singleton and decodes configuration
 * packets into it. dispatch picks a parser by packet type: 32 goes to applyLegacy, which fills the
 * stream fields, and 24 goes to parseConfig, which fills the link and state fields. Both parsers
 * read key/value triples that follow a leading zero byte, and some keys also switch the native
 * decoder mode or set GlobalState.syncMode. After parsing, the registered UpdateListener is told
 * of the change, and toString renders a debug summary from the stored state.
 */
package com.dji.video.bean;

import com.dji.video.CamController;
import com.dji.video.GlobalState;
import com.dji.video.auth.ByteUtils;
import com.dji.video.listener.UpdateListener;
import com.dji.video.settings.SettingsStore;

public class StreamConfig extends BaseBean
{

    private final int[] commandCodes = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 16};
    /**
     * streamType and channelId stay -1 until keys 3 and 2 of a type-32 packet set them.
     */
    public int streamType = -1;
    public int channelId = -1;
    public int width = 0;
    public int height = 0;
    public int frameRate = 0;
    public int bitDepth = 0;
    public int decodeMode = 0;
    public int quality = 1;
    public int mcsIndex = 0;
    public int debugFlag = 0;
    private String[] mscNames = new String[]{"\u5168\u901a\u951f\u65a4\u62f7", "ISM", "Non-ISM"};
    private String[] modeNames = new String[]{"\u951f\u65a4\u62f7\u901a", "\u951f\u65a4\u62f7\u951f\u65a4\u62f7",
            "\u951f\u63a5\u4f19\u62f7"};
    private String[] stateNames = new String[]{"\u951f\u622a\u618b\u62f7", "\u951f\u65a4\u62f7\u951f\u65a4\u62f7"};
    UpdateListener listener = null;
    /**
     * Last key-10 value seen by parseConfig; the same value is also stored as mcs.
     */
    int lastCommand = -1;
    int frontFrame = 0;
    int mscMode = 0;
    int dataMode = 0;
    /**
     * Starts at 1. isSlaveMode is true only when it is 2, and toString indexes modeNames with it,
     * so it must stay within 0 to 2.
     */
    int workMode = 1;
    int imageState = 0;
    int transmitState = 0;
    int receiveState = 0;
    int signalLevel = 0;
    int delay = 0;
    int mcs = 0;
    int rotation = 0;
    int cameraMode = 0;
    int videoSource = 0;
    /**
     * Starts at 1, so isActive is true until a type-32 packet sends key 1 with value 0.
     */
    int active = 1;
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile StreamConfig instance = null;
    /**
     * Monitor that guards creation of instance.
     */
    private static Object lock = new Object();
    
    public StreamConfig ()
    {
        super();
    }
    
    public static StreamConfig getInstance ()
    {
        if (instance == null)
            synchronized (lock)
            {
                // The second null check inside the lock stops two racing threads from each
                // creating an instance.
                if (instance == null)
                    instance = new StreamConfig();
            }
        return instance;
    }
    
    // Entries after the first byte are 3-byte groups: key, (skipped), value.
    private void applyLegacy (byte[] buf, int length)
    {
        // A non-zero first byte skips the whole buffer and also the listener notification.
        int modeField = ByteUtils.toUnsigned(buf[0]);
        if (modeField == 0)
        {
            // Bounding by buf.length - 2 keeps i + 2 inside the array. For the 7 bytes {0, 4, x,
            // 200, 5, x, 100}, i takes 1 and 4, setting width to 200 and height to 100, then stops
            // at 7.
            for (int i = 1; i < buf.length - 2; i += 3)
            {
                int key = ByteUtils.toUnsigned(buf[i]);
                int value = ByteUtils.toUnsigned(buf[i + 2]);
                switch (key)
                {
                    case 1:
                        setActive(value);
                        break;
                    case 2:
                        this.channelId = value;
                        break;
                    case 3:
                        this.streamType = value;
                        break;
                    case 4:
                        this.width = value;
                        break;
                    case 5:
                        this.height = value;
                        break;
                    case 6:
                        this.frameRate = value;
                        break;
                    case 7:
                        this.bitDepth = value;
                        break;
                    case 8:
                        this.decodeMode = value;
                        // The native decoder gets true only for value 1.
                        CamController.native_DecodeMode(this.decodeMode == 1);
                        break;
                    case 9:
                        this.quality = value;
                        break;
                    case 10:
                        this.mcsIndex = value;
                        break;
                }
            }
            notifyListener();
        }
    }
    
    /**
     * Uses the same triple layout as applyLegacy, but for the link state keys 1 to 10 and 16 to
     * 19; other keys are ignored. Unlike applyLegacy, it notifies the listener even when the first
     * byte is non-zero, and it always returns 0.
     */
    public int parseConfig (byte[] buf, int length)
    {
        int key;
        int modeField = ByteUtils.toUnsigned(ByteUtils.copyRange(buf, 0, 1)[0]);
        if (modeField == 0)
            for (int i = 1; i < buf.length - 2; i += 3)
            {
                // copyRange(buf, i, 1)[0] is simply buf[i]; values are read unsigned, from 0 to
                // 255.
                key = ByteUtils.toUnsigned(ByteUtils.copyRange(buf, i, 1)[0]);
                int value = ByteUtils.toUnsigned(ByteUtils.copyRange(buf, i + 2, 1)[0]);
                switch (key)
                {
                    case 1:
                        setFrontFrame(value);
                        break;
                    case 2:
                        setMscMode(value);
                        break;
                    case 3:
                        setDataMode(value);
                        break;
                    case 4:
                        setWorkMode(value);
                        break;
                    case 5:
                        setImageState(value);
                        break;
                    case 6:
                        setTransmitState(value);
                        break;
                    case 7:
                        setReceiveState(value);
                        break;
                    case 8:
                        setSignalLevel(value);
                        break;
                    case 9:
                        setDelay(value);
                        break;
                    case 10:
                        // Value 2 passes false to the native decoder; any other value passes true.
                        if (value == 2)
                            CamController.native_DecodeMode(false);
                        else
                            CamController.native_DecodeMode(true);
                        this.lastCommand = value;
                        setMcs(value);
                        break;
                    case 16:
                        setRotation(value);
                        break;
                    case 17:
                        setCameraMode(value);
                        break;
                    case 18:
                        setVideoSource(value);
                        break;
                    case 19:
                        this.debugFlag = value;
                        // A key-19 entry turns GlobalState.syncMode on; nothing in this class
                        // turns it off.
                        GlobalState.syncMode = true;
                        break;
                }
            }
        notifyListener();
        return 0;
    }
    
    /**
     * Types other than 32 and 24 are ignored; the method always returns 0.
     */
    public int dispatch (byte[] buf, int length, int type)
    {
        switch (type)
        {
            case 32:
                applyLegacy(buf, length);
                break;
            case 24:
                parseConfig(buf, length);
                break;
        }
        return 0;
    }
    
    public int getFrontFrame ()
    {
        return this.frontFrame;
    }
    
    public void setFrontFrame (int val)
    {
        this.frontFrame = val;
    }
    
    public int getMscMode ()
    {
        return this.mscMode;
    }
    
    /**
     * Uses the same key numbers 4 to 7 as type-32 packets; any other param changes nothing.
     */
    public void setFrameParam (int param, int val)
    {
        switch (param)
        {
            case 4:
                this.width = val;
                break;
            case 5:
                this.height = val;
                break;
            case 6:
                this.frameRate = val;
                break;
            case 7:
                this.bitDepth = val;
                break;
        }
    }
    
    public int getDataMode ()
    {
        return this.dataMode;
    }
    
    public void setListener (UpdateListener listener)
    {
        this.listener = listener;
    }
    
    public void onReset ()
    {
    }
    
    public int getWorkMode ()
    {
        return this.workMode;
    }
    
    public void setMscMode (int val)
    {
        this.mscMode = val;
    }
    
    /**
     * Does nothing until setListener has supplied a listener.
     */
    public void notifyListener ()
    {
        if (listener != null)
            listener.onChanged();
    }
    
    public int getTransmitState ()
    {
        return this.transmitState;
    }
    
    public void setDataMode (int dataMode)
    {
        this.dataMode = dataMode;
    }
    
    public int getReceiveState ()
    {
        return this.receiveState;
    }
    
    public int getSignalLevel ()
    {
        return this.signalLevel;
    }
    
    public int getDelay ()
    {
        return this.delay;
    }
    
    public int getMcs ()
    {
        return this.mcs;
    }
    
    public int getRotation ()
    {
        return this.rotation;
    }
    
    public int getVideoSource ()
    {
        return this.videoSource;
    }
    
    public void setWorkMode (int workMode)
    {
        this.workMode = workMode;
    }
    
    public void setImageState (int imageState)
    {
        this.imageState = imageState;
    }
    
    public void setTransmitState (int transmitState)
    {
        this.transmitState = transmitState;
    }
    
    public void setReceiveState (int receiveState)
    {
        this.receiveState = receiveState;
    }
    
    public void setSignalLevel (int signalLevel)
    {
        this.signalLevel = signalLevel;
    }
    
    public void setDelay (int delay)
    {
        this.delay = delay;
    }
    
    public void setMcs (int mcs)
    {
        this.mcs = mcs;
    }
    
    public void setRotation (int rotation)
    {
        this.rotation = rotation;
    }
    
    public void setCameraMode (int cameraMode)
    {
        this.cameraMode = cameraMode;
    }
    
    public void setVideoSource (int videoSource)
    {
        this.videoSource = videoSource;
    }
    
    public void setActive (int active)
    {
        this.active = active;
    }
    
    public boolean isActive ()
    {
        return this.active != 0;
    }
    
    public boolean isSlaveMode ()
    {
        return getWorkMode() == 2;
    }
    
    public boolean isRotated ()
    {
        return this.rotation == 1;
    }
    
    @Override
    public String toString ()
    {
        // Indexes the name arrays directly. mscMode and workMode must therefore be 0 to 2, and
        // dataMode, imageState, transmitState and receiveState must be 0 or 1, or this throws
        // ArrayIndexOutOfBoundsException.
        if (SettingsStore.isDebugEnabled())
            return "\u951f\u65a4\u62f7\u524d\u9891\u951f\u65a4\u62f7 :" + this.frontFrame +
                "   \u9891\u951f\u65a4\u62f7:" + this.mscNames[this.mscMode] + "   \u951f\u65a4\u62f7\u9891:" + this.stateNames[this.dataMode] +
                " \n\u6a21\u5f0f:" + this.modeNames[this.workMode] + "   \u951f\u65a4\u62f7\u56fe\u951f\u65a4\u62f7:" + this.stateNames[this.imageState] +
                "   \u951f\u622a\u8fbe\u62f7:" + this.stateNames[this.transmitState] +
                "\n\u951f\u65a4\u62f7\u951f\u65a4\u62f7: " + this.stateNames[this.receiveState] +
                "   \u951f\u65a4\u62f7\u951f\u7ede\u618b\u62f7\u951f\ufffd:" + this.signalLevel + "   \u951f\u65a4\u62f7\u951f\u65a4\u62f7\u65f6\u951f\u65a4\u62f7:" + this.delay +
                    "\nMCS:" + this.mcs;
            
        // Empty when debugging is off.
        return "";
    }
}
