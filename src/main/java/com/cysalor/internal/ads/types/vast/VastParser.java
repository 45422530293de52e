/*
 * Parses VAST markup into a VastAd and follows wrapper chains. isVastXml is a cheap pre-check.
 * parseVast reads one document: either an InLine ad that supplies title, duration, skip offset,
 * media file and parameters, or a Wrapper that mainly adds trackers and a VASTAdTagURI.
 * resolveWrapper then fetches each tag URI and parses the result into the same ad, so trackers
 * from every level collect in one VastTrackingEvents. Companion end cards are built by
 * buildCompanion, and failures are reported through the collected error trackers.
 */
package com.cysalor.internal.ads.types.vast;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysalor.internal.ads.types.vast.model.VastAdConfig;
import com.cysalor.internal.ads.types.vast.model.VastAdMedia;
import com.cysalor.internal.ads.types.vast.model.VastMediaResource;
import com.cysalor.internal.ads.types.vast.model.VastTrackingEvents;
import com.cysalor.internal.statistics.StatisticsReporter;
import com.cysalor.internal.device.TimeFormat;
import com.cysalor.internal.device.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class VastParser {

    /**
     * Reads only the first two tags. The root must be VAST and its first child an Ad, so a
     * response holding only an Error element, a non-string input or a malformed start all return
     * false.
     */
    public static boolean isVastXml(@NonNull Object data) {
        if (!(data instanceof String)) return false;
        String xml = (String) data;
        StringReader xmlReader = new StringReader(xml);
        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser pullParser = pullParserFactory.newPullParser();
            pullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            pullParser.setInput(xmlReader);
            pullParser.nextTag();
            pullParser.require(XmlPullParser.START_TAG, null, "VAST");
            pullParser.nextTag();
            String name = pullParser.getName();
            return name != null && !name.equals("Error") && name.equals("Ad");
        } catch (Exception exc) {
            return false;
        }
    }

    // XML comes from remote ad servers, so external entities are not resolved
    private static DocumentBuilderFactory newDocumentBuilderFactory() {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        try {
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
            // the platform parser does not support these features
        }
        // Entity references stay as nodes instead of being replaced by their replacement text.
        dbFactory.setExpandEntityReferences(false);
        return dbFactory;
    }

    /**
     * Returns true when the document yields a usable ad. Structural problems throw inside the try
     * block and are reported once under code 100, while the wrapper checks report 300 or 302
     * themselves. Trackers are appended to the ad's existing VastTrackingEvents when it has one,
     * which is how entries from outer wrappers survive the parse of inner documents.
     */
    public static boolean parseVast(@NonNull String xml, @NonNull VastAd ad) {
        boolean success = true;
        VastTrackingEvents events = (ad.getEvents() != null) ? ad.getEvents() : new VastTrackingEvents();
        try {
            InputStream xmlStream = new ByteArrayInputStream(xml.getBytes());
            DocumentBuilderFactory dbFactory = newDocumentBuilderFactory();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(xmlStream);
            doc.getDocumentElement().normalize();
            NodeList nList = doc.getChildNodes();
            // The first child of the document is cast to the VAST root, so a leading node that is
            // not an element makes the cast throw and fail as code 100. Only the first Ad is read,
            // and any later Ad elements are ignored.
            Element root = (Element) nList.item(0);
            NodeList ads = root.getElementsByTagName("Ad");
            Element adElement = (Element) ads.item(0);
            boolean wrapped = false;
            Element parentElement;
            // getElementsByTagName searches all descendants, and an InLine found anywhere under
            // the Ad wins over a Wrapper.
            Element inline = (Element) adElement.getElementsByTagName("InLine").item(0);
            if (inline == null) {
                Element wrap = (Element) adElement.getElementsByTagName("Wrapper").item(0);
                if (wrap == null) throw new IllegalArgumentException("Wrapper");
                events.addErrorUrls(XmlUtils.getAllChildTexts(wrap, "Error"));
                parentElement = wrap;
                // This URI is what resolveWrapper fetches next. Without it the wrapper cannot be
                // followed, so code 300 is reported.
                String vastAdTagUrl =  XmlUtils.getChildText(parentElement, "VASTAdTagURI");
                if (vastAdTagUrl == null) {
                    StatisticsReporter.getInstance().logEvent(events.getErrorTrackers(VastError.WRAPPER_ERROR.code));
                    return false;
                }
                ad.setVastAdTagUri(vastAdTagUrl);
                wrapped = true;
                // Checked only after the new URI is stored. When the ad reports its limit
                // exceeded, code 302 is sent and parsing stops.
                if (ad.isWrapperLimitExceeded()) {
                    StatisticsReporter.getInstance().logEvent(events.getErrorTrackers(VastError.WRAPPER_LIMIT.code));
                    return false;
                }
            } else {
                // Clearing the tag URI marks the ad as inline, which is what ends the
                // resolveWrapper loop.
                ad.setVastAdTagUri(null);
                parentElement = inline;
                events.addErrorUrls(XmlUtils.getAllChildTexts(parentElement, "Error"));
            }
            String system = XmlUtils.getChildText(parentElement, "AdSystem");
            if (system == null) throw new IllegalArgumentException("AdSystem");
            ad.setSystem(system);

            // Title and description come only from inline markup. A missing title becomes an empty
            // string, while a missing description is passed on as null.
            if (!wrapped) {
                String title = XmlUtils.getChildText(parentElement, "AdTitle");
                if (title == null) title = "";
                ad.setTitle(title);
                ad.setDescription(XmlUtils.getChildText(parentElement, "Description"));
            }
            ad.setAdvertiserName(XmlUtils.getChildText(parentElement, "Advertiser"));
            List<String> impressionUrls = XmlUtils.getAllChildTexts(parentElement, "Impression");
            if (impressionUrls != null) events.impressionUrls.addAll(impressionUrls);
            // Creatives are searched under the whole Ad element, not just under the InLine or
            // Wrapper element.
            Element creatives = (Element) adElement.getElementsByTagName("Creatives").item(0);
            if (creatives == null) {
                throw new IllegalArgumentException("Creatives");
            }

            // A creative with AdID video is preferred; otherwise the first Creative that contains
            // a Linear element is used.
            Element creative = XmlUtils.findChildByAttribute(creatives, "AdID", "video");
            if (creative == null) {
                NodeList creativesNodes = creatives.getElementsByTagName("Creative");
                for (int i = 0; i < creativesNodes.getLength() ; i++) {
                    Element child = (Element) creativesNodes.item(i);
                    if (child.getElementsByTagName("Linear").item(0) != null) {
                        creative = child;
                        break;
                    }
                }
            }
            // A wrapper without a linear creative still succeeds, but inline markup without one
            // fails as code 100.
            if (creative == null) {
                if (!wrapped) throw new IllegalArgumentException("Creative");
            } else {
                Element linear = (Element) creative.getElementsByTagName("Linear").item(0);
                if (linear == null) throw new IllegalArgumentException("Linear");
                if (!wrapped) {
                    // we have no own offset and duration for wrapper ad
                    String skipOffset = XmlUtils.getAttributeValue(linear, "skipoffset");
                    // A skip offset that is missing, or that parses to zero or less, leaves the ad
                    // unskippable.
                    long skipableOffset = 0;
                    if (skipOffset != null) {
                        skipableOffset = TimeFormat.parseDuration(skipOffset);
                    }
                    if (skipableOffset > 0) {
                        ad.setSkipable(true);
                        ad.setSkipableOffset(skipableOffset);
                    }
                    String duration = XmlUtils.getChildText(linear, "Duration");
                    // Inline ads need a Duration; without one the parse fails as code 100.
                    if (duration == null) throw new IllegalArgumentException("Duration");
                    ad.setDuration(TimeFormat.parseDuration(duration));
                }
                // tracking events
                String event;
                Long progressPoint;
                // Trackers are grouped per event name in a local map first. Sets keep a URL that
                // is repeated for the same event only once.
                HashMap<String, HashSet<String>> eventUrlMap = new HashMap<>();
                final List<Long> percentages = new ArrayList<>();
                NodeList trackingEvents = linear.getElementsByTagName("TrackingEvents");
                for (int i = 0; i < trackingEvents.getLength(); i++) {
                    Element trackingEvent = (Element) trackingEvents.item(i);
                    NodeList eventsNodes = trackingEvent.getElementsByTagName("Tracking");
                    for (int e = 0; e < eventsNodes.getLength(); e++) {
                        Node eventNode = eventsNodes.item(e);
                        event = XmlUtils.getAttributeValue(eventNode, "event");
                        String url = XmlUtils.getTextContent(eventsNodes.item(e));
                        // Tracking elements that lack an event name or URL text are skipped.
                        if (event == null || url == null) continue;
                        // A start event with an offset also sets the ad's start offset, and its
                        // URL is still filed under start.
                        if (event.equals("start")) {
                            String offset = XmlUtils.getAttributeValue(eventNode, "offset");
                            if (offset != null) {
                                ad.setStartOffset(TimeFormat.parseDuration(offset));
                            }
                        } else if (event.equals("progress")) {
                            String offset = XmlUtils.getAttributeValue(eventNode, "offset");
                            if (offset != null) {
                                progressPoint = TimeFormat.parseDuration(offset);
                                percentages.add(progressPoint);
                                event = event + progressPoint;
                            }
                        }
                        // get or create the tracker set
                        HashSet<String> trackingUrls = eventUrlMap.get(event);
                        if (trackingUrls == null) {
                            trackingUrls = new HashSet<>();
                            eventUrlMap.put(event, trackingUrls);
                        }
                        trackingUrls.add(url);
                    }
                }
                // A key already present from an outer wrapper keeps its set, merged with this
                // document's.
                eventUrlMap.forEach((key, urls) -> events.eventUrlMap.computeIfAbsent(key, k -> new HashSet<>()).addAll(urls));
                // Offsets are passed on for each parsed document, so wrapper levels contribute
                // too.
                ad.addProgressOffsets(percentages);

                // Clicks are read from the chosen creative. Click and custom-click tracker lists
                // accumulate across documents, while a click-through is set only when present.
                Element videoClicks = (Element) creative.getElementsByTagName("VideoClicks").item(0);
                if (videoClicks != null) {
                    String clickThrough = XmlUtils.getChildText(videoClicks, "ClickThrough");
                    if (clickThrough != null) ad.setVideoClickThrough(clickThrough);
                    List<String> clickTracking = XmlUtils.getAllChildTexts(videoClicks, "ClickTracking");
                    if (clickTracking != null) events.clickTrackingUrls.addAll(clickTracking);
                    List<String> customClick = XmlUtils.getAllChildTexts(videoClicks, "CustomClick");
                    if (customClick != null) events.customClickUrls.addAll(customClick);
                }
                // Parameters and media are read only from inline markup. Missing AdParameters
                // default to the string {} for both the raw and the parsed form.
                if (!wrapped) {
                    String jsonVpaidParams = XmlUtils.getChildText(parentElement, "AdParameters");
                    if (jsonVpaidParams == null) jsonVpaidParams = "{}";
                    ad.setVpaidParams(jsonVpaidParams);
                    ad.setAdParams(new VastAdConfig(jsonVpaidParams));
                    Element mediaNode = (Element) creative.getElementsByTagName("MediaFiles").item(0);
                    if (mediaNode == null) throw new IllegalArgumentException("MediaFiles");
                    // get media files list
                    NodeList nodeList = creative.getElementsByTagName("MediaFile");
                    Node singleMedia = nodeList.item(0);
                    if (singleMedia == null) {
                        throw new IllegalArgumentException("MediaFile");
                    }
                    String videoWebUrl = XmlUtils.getTextContent(singleMedia);
                    if (videoWebUrl == null) throw new IllegalArgumentException("MediaFile");
                    String delivery = XmlUtils.getAttributeValue(singleMedia, "delivery");
                    if (delivery == null) throw new IllegalArgumentException("delivery");
                    String type = XmlUtils.getAttributeValue(singleMedia, "type");
                    if (type == null) throw new IllegalArgumentException("type");
                    int width = Integer.parseInt(XmlUtils.getAttributeValue(singleMedia, "width"));
                    int height = Integer.parseInt(XmlUtils.getAttributeValue(singleMedia, "height"));
                    ad.setVideoWebUrl(videoWebUrl);
                    // Delivery and type are lower-cased before the resource is built, and a
                    // resource type of 0 marks the creative as VPAID.
                    VastMediaResource mediaResource = new VastMediaResource(delivery.toLowerCase(), type.toLowerCase(), width, height);
                    ad.setVideoParams(mediaResource);
                    ad.setVpaidCreative(mediaResource.resourceType == 0);
                }
            }
            // Events are stored before the end card search, so companion errors below are reported
            // through this same tracker set.
            ad.setEvents(events);
            // A creative with AdID endcard is preferred, else the first Creative holding
            // CompanionAds. Finding none still counts as success.
            Element creativeElement = XmlUtils.findChildByAttribute(creatives, "AdID", "endcard");
            if (creativeElement == null) {
                NodeList creativesNodes = creatives.getElementsByTagName("Creative");
                for (int i = 0; i < creativesNodes.getLength() ; i++) {
                    Element child = (Element) creativesNodes.item(i);
                    if (child.getElementsByTagName("CompanionAds").item(0) != null) {
                        creativeElement = child;
                        break;
                    }
                }
            }
            if (creativeElement == null) return true;
            VastAdMedia endCard = parseCompanion(ad, creativeElement);
            // A companion that fails to parse does not fail the ad and leaves any previously set
            // end card in place.
            if (endCard != null) ad.setEndCard(endCard);

        } catch (Exception e) {
            StatisticsReporter.getInstance().logEvent(events.getErrorTrackers(VastError.VAST_XML_PARSING_ERROR.code));
            success = false;
        }
        return success;
    }

    /**
     * Looks up CompanionAds inside the chosen creative. If the element is missing, code 600 is
     * reported and null is returned.
     */
    private static VastAdMedia parseCompanion(@NonNull VastAd ad, @NonNull Element companionElement) {
        VastAdMedia  endCard = null;
        try {
            Element companions = (Element) companionElement.getElementsByTagName("CompanionAds").item(0);
            if (companions == null) throw new IllegalArgumentException("CompanionAds");
            endCard = buildCompanion(ad, companions);
        } catch (Exception e) {
            StatisticsReporter.getInstance().logEvent(ad.getEvents().getErrorTrackers(VastError.COMPANION_AD_ERROR.code));
        }
        return endCard;
    }

    /**
     * Parses standalone markup whose root must be AdCompanions, returning null after reporting
     * code 600 on any failure. Failures are reported through ad.getEvents(), so the ad's events
     * must already be set.
     */
    static public VastAdMedia parseCompanions(@NonNull VastAd ad, @NonNull String companionsXml) {
        VastAdMedia endCard = null;
        try {
            InputStream xmlStream = new ByteArrayInputStream(companionsXml.getBytes());
            DocumentBuilderFactory dbFactory = newDocumentBuilderFactory();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(xmlStream);
            doc.getDocumentElement().normalize();
            Element root = doc.getDocumentElement();
            if (!root.getTagName().equals("AdCompanions")) {
                throw new IllegalArgumentException("AdCompanions");
            }
            endCard = buildCompanion(ad, root);
        } catch (Exception e) {
            StatisticsReporter.getInstance().logEvent(ad.getEvents().getErrorTrackers(VastError.COMPANION_AD_ERROR.code));
        }
        return endCard;
    }

    /**
     * Reads the first Companion: HTMLResource, StaticResource as fallbackUrl, AltText and
     * CompanionClickThrough, each only when present. Tracking URLs under TrackingEvents become
     * impression URLs, and ClickTracking under CompanionClickTracking become click URLs.
     */
    private static VastAdMedia buildCompanion(@NonNull VastAd ad, @NonNull Element adCompanions) {
        VastAdMedia endCard = new VastAdMedia();
        try {
            Element companion = (Element) adCompanions.getElementsByTagName("Companion").item(0);
            if (companion == null) throw new IllegalArgumentException("Companion");
            String url = XmlUtils.getChildText(companion, "HTMLResource");
            if (url != null) endCard.htmlResource = url;
            url = XmlUtils.getChildText(companion, "StaticResource");
            if (url != null) endCard.fallbackUrl = url;
            url = XmlUtils.getChildText(companion, "AltText");
            if (url != null) endCard.altText = url;
            url = XmlUtils.getChildText(companion, "CompanionClickThrough");
            if (url != null) endCard.companionUrl = url;
            // get impression urls
            NodeList trackingEvents = companion.getElementsByTagName("TrackingEvents");
            for (int i = 0; i < trackingEvents.getLength(); i++) {
                List<String> impressions = XmlUtils.getAllChildTexts((Element) trackingEvents.item(i), "Tracking");
                endCard.addImpressionUrls(impressions);
            }
            // get click tracking urls
            NodeList clickTracking = companion.getElementsByTagName("CompanionClickTracking");
            for (int i = 0; i < clickTracking.getLength(); i++) {
                List<String> clicks = XmlUtils.getAllChildTexts((Element) clickTracking.item(i), "ClickTracking");
                endCard.addClickUrls(clicks);
            }
        } catch (Exception e) {
            // Any failure, including a missing Companion, discards the partial end card and
            // reports code 600.
            StatisticsReporter.getInstance().logEvent(ad.getEvents().getErrorTrackers(VastError.COMPANION_AD_ERROR.code));
            endCard = null;
        }
        return endCard;
    }

    /**
     * Loops while the ad's tag URI is non-empty, fetching it and parsing the response into the
     * same ad, so returns true at once for an inline ad. An inline parse clears the URI and ends
     * the loop. An empty body reports code 303, a body without a VAST tag reports 101, and a
     * failed parse returns false after parseVast has reported. Depth is bounded by the wrapper
     * limit check inside parseVast.
     */
    public static boolean resolveWrapper(@NonNull VastAd ad) {
        for (;;) {
            if (TextUtils.isEmpty(ad.getVastAdTagUri())) return true;
            byte[] data = VastTagFetcher.fetch(ad.getVastAdTagUri());
            // VastTagFetcher returns an empty array on any failure, so network and status errors
            // also end up here as code 303.
            if (data.length == 0) {
                StatisticsReporter.getInstance().logEvent(ad.getEvents().getErrorTrackers(VastError.WRAPPER_NO_ADS.code));
                return false;
            }
            String xml = toVastString(data);
            if (xml == null) {
                StatisticsReporter.getInstance().logEvent(ad.getEvents().getErrorTrackers(VastError.VAST_SCHEMA_ERROR.code));
                return false;
            }
            if (!parseVast(xml, ad)) return false;
        }
    }

    /**
     * Only checks that the text contains <VAST somewhere; full validation is left to parseVast.
     */
    @Nullable
    private static String toVastString(@NonNull byte[] data) {
        String content = new String(data);
        if (content.contains("<VAST")) return content;
        return null;
    }

}
