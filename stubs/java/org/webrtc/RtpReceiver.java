/* Stand-in for WebRTC's RtpReceiver; the data channels use none of it. */
package org.webrtc;

public class RtpReceiver {
}
