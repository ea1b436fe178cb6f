package lanvivan.processor;

import org.w3c.dom.Document;

import lanvivan.util.XmlTools;
import lanvivan.vast.model.VASTLog;
import lanvivan.vast.model.VASTMediaFile;
import lanvivan.vast.model.VASTModel;

/**
 * Stand-in for the VAST library's processor (not served by any registry here): parses an inline
 * VAST document, picks its media file and keeps the model. Wrapper ads are not followed, so a
 * document without a media file fails post validation.
 */
public class VASTProcessor {

    private static final String TAG = "VASTProcessor";

    // The same codes as AdPlugin's ERROR_ constants.
    private static final int ERROR_NONE = 0;
    private static final int ERROR_XML_OPEN_OR_READ = 2;
    private static final int ERROR_XML_PARSE = 3;
    private static final int ERROR_SCHEMA_VALIDATION = 4;
    private static final int ERROR_POST_VALIDATION = 5;

    private final VASTMediaPicker mediaPicker;
    private VASTModel model;

    public VASTProcessor(VASTMediaPicker mediaPicker) {
        this.mediaPicker = mediaPicker;
    }

    public int process(String xml) {
        if (xml == null || xml.trim().isEmpty()) {
            return ERROR_XML_OPEN_OR_READ;
        }
        Document document = XmlTools.stringToDocument(xml);
        if (document == null) {
            return ERROR_XML_PARSE;
        }
        if (!"VAST".equals(document.getDocumentElement().getTagName())) {
            return ERROR_SCHEMA_VALIDATION;
        }
        VASTModel parsed = new VASTModel(document);
        VASTMediaFile picked = mediaPicker.pickVideo(parsed.getMediaFiles());
        if (picked == null) {
            VASTLog.w(TAG, "no playable media file in " + parsed.getMediaFiles());
            return ERROR_POST_VALIDATION;
        }
        parsed.setPickedMediaFileURL(picked.getUrl());
        model = parsed;
        return ERROR_NONE;
    }

    public VASTModel getModel() {
        return model;
    }
}
