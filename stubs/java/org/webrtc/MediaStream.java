/* Stand-in for WebRTC's MediaStream; the data channels use none of it. */
package org.webrtc;

public class MediaStream {
}
