/*
 * Turns one raw call statistics log line into a CallStatistics object. The line is split on '$'
 * into sections, and fixed section and token positions supply each value.
 * parsePrettifiedCallStatistics builds the readable text and fills codec, domain, peer,
 * encryption, packet, rx/tx, jitter, loss and latency fields. getVoiceQuality turns latency,
 * jitter and packet loss into a MOS-based rating, and parseGraphicalCallStatistics re-parses the
 * duration and the rounded lost and discarded percentages. getCallStatistics runs these in that
 * order because each step reads fields that the text parser left on the instance.
 */
package com.sb.sdk.sipmanager;

import android.support.annotation.NonNull;

/**
 * This class will convert the raw input (log statement of call statistics)
 * into {@link CallStatistics} data-model.
 */
public class CallStatisticsAnalyser {

    private String callDuration;
    private String codec;
    private float receivedPacket;
    private float sentPacket;
    private int receiveAndLost;
    private int receiveAndDiscard;
    private float jitter;
    private float packetLoss;
    private int sendAndLost;
    private float latency = 0;
    private String domain;
    private String remotePeer;
    private boolean secured;
    /**
     * The raw line is kept whole and split again by each parse method.
     */
    private String crudeStatistic;
    private NetworkStatistics rx;
    private NetworkStatistics tx;

    /**
     * Constructor..
     *
     * @param crudeStatistic log statement for call statistics
     */
    public CallStatisticsAnalyser(@NonNull String crudeStatistic) {
        this.crudeStatistic = crudeStatistic;
        // rx and tx are filled in place by the text parser and then handed to the result by
        // reference.
        this.rx = new NetworkStatistics();
        this.tx = new NetworkStatistics();
    }

    /**
     * Used to get the completely analysed call statistics
     *
     * @return CallStatistics object
     * @throws Exception Input statistics structure exception
     */
    public CallStatistics getCallStatistics() throws Exception {
        CallStatistics callStatistics = new CallStatistics();
        try {
            // This call must come first, because it sets the latency, codec, secured flag, packet
            // counts, domain, peer, jitter and loss that the following setters and getVoiceQuality
            // read. If it returns null early, those fields keep their defaults (0, false or null),
            // and the rating is computed from them.
            callStatistics.setPrettifiedCallStatistics(parsePrettifiedCallStatistics());
            callStatistics.setLatency(latency);
            callStatistics.setVoiceQuality(getVoiceQuality());
            callStatistics.setCodec(codec);
            callStatistics.setSecured(secured);
            callStatistics.setRx(rx);
            callStatistics.setTx(tx);
            callStatistics.setReceivedPacket(receivedPacket);
            callStatistics.setSentPacket(sentPacket);
            callStatistics.setDomain(domain);
            callStatistics.setRemotePeer(remotePeer);
            // Duration and the lost/discarded counts are copied only when the second parse reaches
            // its end; otherwise the result keeps null and 0 for them.
            if (parseGraphicalCallStatistics()) {
                callStatistics.setCallDuration(callDuration);
                callStatistics.setReceiveAndDiscard(receiveAndDiscard);
                callStatistics.setReceiveAndLost(receiveAndLost);
                callStatistics.setSendAndLost(sendAndLost);
            }
        } catch (Exception e) {
            // Any parse failure, such as an index past the end of a split array or an unparsable
            // number, is rewrapped in a checked Exception with the original as its cause.
            throw new Exception(e);
        }
        return callStatistics;
    }


    /**
     * Categorize the call statistics in readable format
     *
     * @return human readable call statistics
     */
    private String parsePrettifiedCallStatistics() throws Exception {
        String mediumStat = new String();

        // The regex matches a literal dollar sign; the text parser reads sections up to index 17,
        // so a line with fewer than 18 sections yields null.
        String[] delimited = crudeStatistic.split("[$]");

        if (delimited.length < 18) {
            return null;
        }
        // Section 1 is split on spaces and semicolons, and token 2 is taken as the remote peer
        // text.
        String[] userAgent = delimited[1].split("[ ;]");

        if (delimited.length < 4) {
            return null;
        }

        mediumStat = String.format("Remote Peer: %s", userAgent[2]);

        // Every character other than a digit or dot becomes a space before splitting on
        // whitespace. For example, "ab1.2/3" gives the tokens "1.2" and "3", so remotePeer becomes
        // "1.2 (3)". A peer with no digits leaves one empty token, so remotePeer becomes "".
        String userAgentWithoutCurrencyText = removeUnitAddSpace(userAgent[2]);
        String userAgentWithoutCurrencyTextArray[] = userAgentWithoutCurrencyText.trim().split("\\s+");
        if (userAgentWithoutCurrencyTextArray.length == 1) {
            remotePeer = userAgentWithoutCurrencyTextArray[0];
        } else if (userAgentWithoutCurrencyTextArray.length > 1) {
            remotePeer = userAgentWithoutCurrencyTextArray[0] + " (" + userAgentWithoutCurrencyTextArray[1] + ")";
        }
        // Section 2 is split on spaces and commas, and token 4 is the call time.
        String[] callTime = delimited[2].split("[ ,]");

        if (delimited.length < 15) {
            return null;
        }

        mediumStat = String.format("%s\nCall time: %s\nAUDIO", mediumStat, callTime[4]);
        // Section 3 is split on spaces, commas and equals signs: token 4 is the codec name, token
        // 5 is its rate with "@" stripped, and token 10 is the peer address.
        String[] sdpInfo = delimited[3].split("[ ,=]");

        if (delimited.length < 11) {
            return null;
        }
        String arrayValue = new String();
        String codec_ = sdpInfo[4];
        // Known payload names are mapped to display names; any other name passes through
        // unchanged.
        if (codec_.equals("PCMA")) {
            codec_ = "G.711 A-Law";
        } else if (codec_.equals("PCMU")) {
            codec_ = "G.711 \u03BC-Law";
        } else if (codec_.equals("G729")) {
            codec_ = "G.729";
        } else if (codec_.equals("opus")) {
            codec_ = "opus";
        } else if (codec_.equals("G722")) {
            codec_ = "HD VOICE";
        }
        sdpInfo[5] = sdpInfo[5].replace("@", "");
        arrayValue = String.format("%s\n  Codec: %s", mediumStat, String.format("%s %s", codec_, sdpInfo[5]));
        codec = String.format("%s %s", codec_, sdpInfo[5]);
        mediumStat = String.format("%s\n  Peer IP: %s", arrayValue, sdpInfo[10]);
        domain = getFormattedDomain(sdpInfo[10]);


        // A section 4 containing "Not active" means no encryption; any other text counts as
        // encrypted.
        if (delimited[4].contains("Not active")) {
            mediumStat = String.format("%s  Encryption: NO", mediumStat);
            secured = false;
        } else {
            mediumStat = String.format("%s  Encryption: YES", mediumStat);
            secured = true;
        }
        mediumStat = String.format("%s\n  Data Recieved", mediumStat);

        // Split on runs of spaces, section 6 gives the received packet count at token 3; split on
        // '=', it gives the throughput after the first '='.
        String[] mediumStat_ = delimited[6].split("([ ]+)");
        if (mediumStat_.length < 8) {
            return null;
        }

        mediumStat = String.format("%s\n    Packets: %s", mediumStat, mediumStat_[3]);
        receivedPacket = Float.valueOf(removeUnit(mediumStat_[3]));
        mediumStat_ = delimited[6].split("[=]");
        if (mediumStat_.length < 2) {
            return null;
        }
        rx.setThroughput(mediumStat_[1]);
        mediumStat = String.format("%s\n    Throughput: %s", mediumStat, mediumStat_[1]);
        //rx call info
        String[] mediumStat2 = delimited[7].split("[=,]");
        if (mediumStat2.length < 8) {
            return null;
        }
        // Token 1 of section 7 holds the received loss text. For example, "3 (1.5%)" is stored as
        // "3 (1.5 )"; the part after "(" is trimmed to "1.5", which becomes packetLoss for the
        // rating.
        String mediumStat3 = mediumStat2[1].replace('%', ' ');
        rx.setPacketLoss(mediumStat3);
        mediumStat3 = mediumStat3.split("[(]")[1];
        mediumStat3 = mediumStat3.replace(')', ' ');
        mediumStat3 = mediumStat3.trim();
        packetLoss = Float.parseFloat(mediumStat3);
        mediumStat2[1].replace('%', ' ');
        // Token 3 of the same section is the received discard text; tx has no discard figure and
        // gets an empty string.
        rx.setDiscard(mediumStat2[3]);
        tx.setDiscard("");
        mediumStat = String.format("%s    Lost: %s", mediumStat, mediumStat2[1]);
        mediumStat = String.format("%s\n    Discarded: %s", mediumStat, mediumStat2[3]);
        // Token 4 of section 10 is the received jitter, which is kept both as text and as the
        // float used in the rating.
        mediumStat_ = delimited[10].split("([ ]+)");
        if (mediumStat_.length < 7) {
            return null;
        }
        rx.setJitter(mediumStat_[4]);
        jitter = Float.valueOf(mediumStat_[4].trim());
        mediumStat = String.format("%s\n    Jitter: %s", mediumStat, mediumStat_[4]);
        mediumStat = String.format("%s\n  Data Sent", mediumStat);
        //other call info
        mediumStat_ = delimited[12].split("([ ]+)");
        if (mediumStat_.length < 8) {
            return null;
        }
        mediumStat = String.format("%s\n    Packets: %s", mediumStat, mediumStat_[3]);
        sentPacket = Float.valueOf(removeUnit(mediumStat_[3]));

        mediumStat_ = delimited[12].split("[=]");
        if (mediumStat_.length < 2) {
            return null;
        }
        tx.setThroughput(mediumStat_[1]);
        mediumStat = String.format("%s\n    Throughput: %s", mediumStat, mediumStat_[1]);
        //tx call info
        mediumStat2 = delimited[13].split("[=,]");
        if (mediumStat2.length < 6) {
            return null;
        }
        tx.setPacketLoss(mediumStat2[1]);
        mediumStat = String.format("%s    Lost: %s", mediumStat, mediumStat2[1]);
        // The sent jitter comes from section 16 and is kept only as text.
        mediumStat_ = delimited[16].split("([ ]+)");
        if (mediumStat_.length < 7) {
            return null;
        }
        tx.setJitter(mediumStat_[4]);
        mediumStat = String.format("%s\n    Jitter: %s", mediumStat, mediumStat_[4]);
        //latency
        mediumStat_ = delimited[17].split("([ ]+)");
        if (mediumStat_.length < 8) {
            return null;
        }
        // Token 5 of section 17 is the latency; the same value is given to both rx and tx.
        latency = Float.valueOf(mediumStat_[5].trim());
        rx.setLatency(mediumStat_[5]);
        tx.setLatency(mediumStat_[5]);
        mediumStat = String.format("%s\n  Latency: %s", mediumStat, mediumStat_[5]);

        return mediumStat;
    }

    /**
     * calculate voice quality using jitter, latency and packet loss.
     *
     * @return voice quality value
     */
    private VoiceQuality getVoiceQuality() {
        // Jitter counts double and 10 is added. Below 160 the score r loses 1 per 40 units of
        // effective latency, and above it r loses 1 per 10 units beyond 120; each point of loss
        // then costs 2.5. Example: latency 50, jitter 5 and loss 1 give an effective latency of 70
        // and r = 93.2 − 1.75 − 2.5 = 88.95. The MOS is then 1 + 3.113 + 0.199 = 4.31, which rates
        // EXCELLENT.
        float effectiveLatency = (float) (latency + jitter * 2.0 + 10.0);
        float r;
        if (effectiveLatency < 160) {
            r = (float) (93.2 - effectiveLatency / 40.0);
        } else {
            r = (float) (93.2 - (effectiveLatency - 120) / 10.0);
        }
        r = (float) (r - (packetLoss * 2.5));
        float mos = (float) (1 + (0.035) * r + (0.000007) * r * (r - 60) * (100 - r));
        VoiceQuality quality;
        // The thresholds are checked from the highest down and are strict; a MOS of exactly 4.3
        // rates GOOD, and anything at or below 2.6 is VBAD.
        if (mos > 4.3) {
            quality = VoiceQuality.EXCELLENT;
        } else if (mos > 4) {
            quality = VoiceQuality.GOOD;
        } else if (mos > 3.6) {
            quality = VoiceQuality.FAIR;
        } else if (mos > 3.1) {
            quality = VoiceQuality.POOR;
        } else if (mos > 2.6) {
            quality = VoiceQuality.BAD;
        } else {
            quality = VoiceQuality.VBAD;
        }
        return quality;
    }

    /**
     * Parse the raw call statistics into the values used for
     * graphical call statistics.
     */
    public boolean parseGraphicalCallStatistics() {

        String[] mediumStat;
        String[] mediumStat_;
        String[] mediumStat2;

        // Re-splits the raw line independently of the text parser and reads sections 2, 3, 7 and
        // 13.
        mediumStat = crudeStatistic.split("[$]");

        if (mediumStat.length < 18) {
            return false;
        }
        mediumStat_ = mediumStat[2].split("[ ,]");

        if (mediumStat.length < 15) {
            return false;
        }
        // Token 4 of section 2 is the same value that the text shows as the call time.
        callDuration = mediumStat_[4];
        mediumStat_ = mediumStat[3].split("[ ,=]");

        if (mediumStat.length < 11) {
            return false;
        }
        String arrayValue = new String();
        String codec_ = mediumStat_[4];
        if (codec_.equals("PCMA")) {
            codec_ = "G.711 A-Law";
        } else if (codec_.equals("PCMU")) {
            codec_ = "G.711 \u03BC-Law";
        } else if (codec_.equals("G729")) {
            codec_ = "G.729";
        } else if (codec_.equals("opus")) {
            codec_ = "opus";
        } else if (codec_.equals("G722")) {
            codec_ = "HD VOICE";
        }
        mediumStat_[5] = mediumStat_[5].replace("@", "");
        // These lines overwrite the analyser's codec and domain fields. getCallStatistics has
        // already copied the earlier values by then, so the result keeps the colon-stripped
        // domain.
        codec = String.format("%s %s", codec_, mediumStat_[5]);
        arrayValue = String.format("%s\n  Peer IP: %s", arrayValue, mediumStat_[10]);
        domain = mediumStat_[10];

        //rx call info
        mediumStat2 = mediumStat[7].split("[=,]");

        if (mediumStat2.length < 8) {
            return false;
        }
        String mediumStat2_ = mediumStat2[1].replace('%', ' ');


        arrayValue = String.format("%s    Lost: %s", arrayValue, mediumStat2[1]);

        String rxLost = mediumStat2[1];
        // Takes the text between "(" and the character just before ")", which drops the trailing
        // unit. For example, "3 (1.5%)" gives "1.5", which rounds to 2. A missing ")" makes
        // substring throw, and getCallStatistics rewraps that exception.
        String substring = rxLost.substring(rxLost.indexOf("(") + 1, rxLost.indexOf(")") - 1);
        receiveAndLost = (int) Math.round(Double.parseDouble(substring));


        String rxDiscard = mediumStat2[3];
        String substring1 = rxDiscard.substring(rxDiscard.indexOf("(") + 1, rxDiscard.indexOf(")") - 1);
        // The discarded percentage is taken from token 3 in the same way as the lost figure.
        receiveAndDiscard = (int) Math.round(Double.parseDouble(substring1));

        //tx call info
        mediumStat2 = mediumStat[13].split("[=,]");
        if (mediumStat2.length < 6) {
            return false;
        }

        String sendAndLost = mediumStat2[1];
        String sendAndLostSubString = sendAndLost.substring(sendAndLost.indexOf("(") + 1, sendAndLost.indexOf(")") - 1);
        // The local variable shares the field's name, so this. is needed to set the field.
        this.sendAndLost = (int) Math.round(Double.parseDouble(sendAndLostSubString));
        return true;
    }

    private String removeUnit(String text) {
        if (text != null) {
            // Deletes everything except digits and dots, so "1024pkt" becomes "1024"; null gives
            // "", which Float.valueOf rejects with NumberFormatException.
            return text.replaceAll("[^\\d.]", "");
        }
        return "";
    }

    private String removeUnitAddSpace(String text) {
        if (text != null) {
            // Uses spaces instead of deleting, so separate numbers stay apart for the split that
            // follows.
            return text.replaceAll("[^\\d.]", " ");
        }
        return "";
    }

    private String getFormattedDomain(String text) {
        if (text != null) {
            // Returns the text before the first colon, or the whole string if it has no colon.
            return text.split(":")[0];
        }
        return "";
    }

}
