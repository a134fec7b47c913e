/* Stand-in for WebRTC's MediaConstraints; the data channels use none of it. */
package org.webrtc;

public class MediaConstraints {
}
