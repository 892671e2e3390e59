/*
 * Holds one app's PackageInfo and the manifest text derived from it for the manifest screens.
 * readManifest uses ApkParsers to decode the manifest of the APK at publicSourceDir into XML text.
 * parseManifest then walks that text with a pull parser and fills one formatted text block per
 * section: receivers, services, activities, meta-data not nested in a component, and receivers
 * that handle the install referrer action. setPackageInfo must be called before readManifest.
 * Failures in either step are logged, not thrown, and leave the affected fields at their earlier
 * values.
 */
package com.zalnobex.apps.android.appanalytics.manifest;

import android.arch.lifecycle.ViewModel;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import net.dongliu.apk.parser.ApkParsers;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class ManifestViewModel extends ViewModel {
    public PackageInfo packageInfo;

    /**
     * Starts empty, so a failed decode leaves a blank string, which ShowContentRunnable treats as
     * an error.
     */
    public String manifestText = "";

    /**
     * Null until parseManifest completes; all five are set together at its end.
     */
    public String receiversText;
    public String servicesText;
    public String activitiesText;
    public String metaDataText;
    public String installReceiversText;

    /**
     * Compared with the name of third-level tags, such as an action inside a receiver's
     * intent-filter.
     */
    private final String installReferrerAction = "com.android.vending.INSTALL_REFERRER";

    public final void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public final String getActivitiesText() {
        return this.activitiesText;
    }

    public final String getInstallReceiversText() {
        return this.installReceiversText;
    }

    public final String getManifestText() {
        return this.manifestText;
    }

    public final String getMetaDataText() {
        return this.metaDataText;
    }

    public final PackageInfo getPackageInfo() {
        return this.packageInfo;
    }

    public final String getReceiversText() {
        return this.receiversText;
    }

    public final String getServicesText() {
        return this.servicesText;
    }

    /**
     * Catches only IOException and RuntimeException from the decode; in that case parsing is
     * skipped and the section texts are not updated.
     */
    public final void readManifest() {
        try {
            manifestText = ApkParsers.getManifestXml(new File(packageInfo.applicationInfo.publicSourceDir));
        } catch (IOException | RuntimeException e) {
            Log.e("debug-log", "Exception while decoding manifest", e);
            return;
        }
        parseManifest();
    }


    // Splits the manifest into numbered text blocks per component type; receivers that
    // declare the install referrer action are also collected separately.
    private final void parseManifest() {
        // One accumulator per output field; each component's block is built separately in builder
        // and then appended to the matching one.
        StringBuilder receiverBuilder = new StringBuilder("");
        StringBuilder serviceBuilder = new StringBuilder("");
        StringBuilder activityBuilder = new StringBuilder("");
        StringBuilder metaDataBuilder = new StringBuilder("");
        StringBuilder installReceiverBuilder = new StringBuilder("");

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(manifestText));

            // Per-type counters give each block a 1-based number; installReceiverIndex numbers the
            // install receivers on their own.
            int installReceiverIndex = 0;
            int serviceIndex = 0;
            int activityIndex = 0;
            int metadataIndex = 0;
            int receiverIndex = 0;

            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                // Only these four tags start a block. The inner loops consume the whole subtree up
                // to the matching end tag, so a meta-data inside an activity is printed within
                // that activity's block and is never counted as its own meta-data entry.
                if (eventType == XmlPullParser.START_TAG
                        && ("receiver".equals(xpp.getName())
                        || "service".equals(xpp.getName())
                        || "activity".equals(xpp.getName())
                        || "meta-data".equals(xpp.getName()))) {
                    boolean installReceiver = false;
                    String tagName = xpp.getName();

                    int index = 1;
                    if ("receiver".equals(tagName)) {

                        receiverIndex += 1;
                        index = receiverIndex;
                    } else if ("service".equals(tagName)) {

                        serviceIndex += 1;
                        index = serviceIndex;
                    } else if ("activity".equals(tagName)) {

                        activityIndex += 1;
                        index = activityIndex;
                    } else if ("meta-data".equals(tagName)) {

                        metadataIndex += 1;
                        index = metadataIndex;
                    }

                    StringBuilder builder = new StringBuilder("");
                    // Tries the bare attribute name, then the literal prefixed name, because the
                    // factory's default parser does not process namespaces; if both are missing,
                    // the header shows "null".
                    String name = xpp.getAttributeValue(null, "name");
                    if (name == null) {
                        name = xpp.getAttributeValue(null, "android:name");
                    }

                    // Header line plus opening tag: for example, the third receiver, named
                    // com.a.R, gives "3. com.a.R" followed by "<receiver android:name="com.a.R"
                    // ...>" with every attribute.
                    builder.append(index).append(". ").append(name).append("\n").append("<").append(tagName);
                    int attrCount = xpp.getAttributeCount();

                    for (int i = 0; i < attrCount; ++i) {
                        builder.append(" ");
                        builder.append(xpp.getAttributeName(i));
                        builder.append("=\"");
                        builder.append(xpp.getAttributeValue(i));
                        builder.append("\"");
                    }

                    builder.append(">\n");
                    int innerEventType = xpp.next();

                    // Runs until the end tag of the same name; a self-closing tag such as
                    // meta-data ends at once, so its block holds only the opening and closing
                    // tags.
                    while (innerEventType != XmlPullParser.END_TAG || !tagName.equals(xpp.getName())) {

                        // Second-level children are printed with one tab; text and other events
                        // are skipped.
                        if (innerEventType == XmlPullParser.START_TAG) {
                            String secondTagName = xpp.getName();
                            builder.append("\t").append("<").append(secondTagName);
                            attrCount = xpp.getAttributeCount();

                            String attributeName;
                            for (int i = 0; i < attrCount; ++i) {
                                builder.append(" ");
                                builder.append(xpp.getAttributeName(i));
                                builder.append("=\"");
                                builder.append(xpp.getAttributeValue(i));
                                builder.append("\"");
                            }

                            builder.append(">\n");
                            int thirdEventType = xpp.next();

                            while (thirdEventType != XmlPullParser.END_TAG || !secondTagName.equals(xpp.getName())) {

                                // Third-level children get two tabs, and only this level is
                                // checked for the install referrer action.
                                if (thirdEventType == XmlPullParser.START_TAG) {
                                    String thirdTag = xpp.getName();
                                    builder.append("\t\t").append("<").append(thirdTag);

                                    attributeName = xpp.getAttributeValue(null, "name");
                                    if (attributeName == null) {
                                        attributeName = xpp.getAttributeValue(null, "android:name");
                                    }

                                    if (installReferrerAction.equals(attributeName)) {
                                        installReceiver = true;
                                    }

                                    int innerAttrCount = xpp.getAttributeCount();

                                    for (int i = 0; i < innerAttrCount; ++i) {
                                        builder.append(" ");
                                        builder.append(xpp.getAttributeName(i));
                                        builder.append("=\"");
                                        builder.append(xpp.getAttributeValue(i));
                                        builder.append("\"");
                                    }

                                    builder.append(">\n");

                                    // Skips everything inside a third-level tag, so deeper
                                    // elements never appear in the output.
                                    while (thirdEventType != XmlPullParser.END_TAG || !thirdTag.equals(xpp.getName())) {
                                        thirdEventType = xpp.next();
                                    }

                                    builder.append("\t\t").append("</").append(thirdTag).append(">\n");
                                }

                                thirdEventType = xpp.next();
                            }

                            builder.append("\t").append("</" + secondTagName + ">\n");
                        }

                        innerEventType = xpp.next();
                    }

                    builder.append("</" + tagName + ">\n\n");
                    // The receiver block goes into the receivers text unchanged, before any
                    // renumbering.
                    if ("receiver".equals(tagName)) {

                        receiverBuilder.append(builder.toString());
                        if (installReceiver) {
                            String outText = builder.toString();
                            // The first dot ends the number, so replacing up to it renumbers the
                            // block: receiver 7 that is the second install receiver becomes "2.
                            // com.a.R".
                            int dotIndex = outText.indexOf(".");
                            installReceiverIndex += 1;
                            builder.replace(0, dotIndex, String.valueOf(installReceiverIndex));
                            installReceiverBuilder.append(builder.toString());
                        }
                    } else if ("service".equals(tagName)) {

                        serviceBuilder.append(builder.toString());
                    } else if ("activity".equals(tagName)) {

                        activityBuilder.append(builder.toString());
                    } else if ("meta-data".equals(tagName)) {

                        metaDataBuilder.append(builder.toString());
                    }
                }

                eventType = xpp.next();
            }

            // Assigned only after the whole document parses; a Throwable before this point keeps
            // the previous texts.
            receiversText = receiverBuilder.toString();
            servicesText = serviceBuilder.toString();
            activitiesText = activityBuilder.toString();
            metaDataText = metaDataBuilder.toString();
            installReceiversText = installReceiverBuilder.toString();
        } catch (Throwable t) {
            Log.e("debug-log", "Exception while parsing xml", t);
        }
    }
}
