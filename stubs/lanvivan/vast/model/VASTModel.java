/*
 * Reads the parsed VAST document on every call, collecting by tag name the trimmed, non-empty
 * texts of MediaFile, Tracking, Impression and Error elements; a missing or non-numeric width or
 * height becomes 0, and the picked media URL is only stored for callers.
 */
package lanvivan.vast.model;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the VAST library's model (not served by any registry here): reads the media files,
 * tracking, impression and error URLs of a parsed VAST document.
 */
public class VASTModel {

    private final Document document;
    private String pickedMediaFileURL;

    public VASTModel(Document document) {
        this.document = document;
    }

    public List<VASTMediaFile> getMediaFiles() {
        List<VASTMediaFile> files = new ArrayList<>();
        NodeList nodes = document.getElementsByTagName("MediaFile");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            String url = element.getTextContent().trim();
            if (!url.isEmpty()) {
                files.add(new VASTMediaFile(url, element.getAttribute("type"),
                        toInt(element.getAttribute("width")), toInt(element.getAttribute("height"))));
            }
        }
        return files;
    }

    public String getPickedMediaFileURL() {
        return pickedMediaFileURL;
    }

    public void setPickedMediaFileURL(String url) {
        pickedMediaFileURL = url;
    }

    /** The Tracking URLs by event; events other than those of TRACKING_EVENTS_TYPE are left out. */
    public HashMap<TRACKING_EVENTS_TYPE, List<String>> getTrackingUrls() {
        HashMap<TRACKING_EVENTS_TYPE, List<String>> urls = new HashMap<>();
        NodeList nodes = document.getElementsByTagName("Tracking");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            for (TRACKING_EVENTS_TYPE type : TRACKING_EVENTS_TYPE.values()) {
                if (type.name().equals(element.getAttribute("event"))) {
                    List<String> list = urls.get(type);
                    if (list == null) {
                        list = new ArrayList<>();
                        urls.put(type, list);
                    }
                    addUrl(list, element);
                }
            }
        }
        return urls;
    }

    public List<String> getImpressions() {
        return textsOf("Impression");
    }

    public List<String> getErrorUrl() {
        return textsOf("Error");
    }

    private List<String> textsOf(String tagName) {
        List<String> texts = new ArrayList<>();
        NodeList nodes = document.getElementsByTagName(tagName);
        for (int i = 0; i < nodes.getLength(); i++) {
            addUrl(texts, (Element) nodes.item(i));
        }
        return texts;
    }

    private static void addUrl(List<String> list, Element element) {
        String url = element.getTextContent().trim();
        if (!url.isEmpty()) {
            list.add(url);
        }
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
