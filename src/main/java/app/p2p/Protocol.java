/*
 * Names on the wire: socket.io events with the tracker, and the "type" of JSON messages on the
 * data channels.
 */
package app.p2p;

public final class Protocol {
    public static final String JOIN_EVENT = "join";
    public static final String OFFER_EVENT = "offer";
    public static final String ANSWER_EVENT = "answer";
    public static final String CANDIDATE_EVENT = "candidate";
    public static final String SEGMENT_REQUEST = "seg-req";
    public static final String PART_REQUEST = "part-req";
    public static final String SEGMENT_NOTICE = "seg-have";
    public static final String PART_NOTICE = "part-have";
    public static final String SEGMENT_MISSING = "seg-missing";
    public static final String PART_MISSING = "part-missing";
    public static final String VERSION = "version";
    /** Versión del protocolo que anuncia este equipo; SendPermissionCheck pide 2 o más. */
    public static final int CURRENT_VERSION = 2;
}
