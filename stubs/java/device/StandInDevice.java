/*
 * Builds a PackageInfo for an APK from apk-parser's metadata, its parsed manifest and its signer
 * certificates, installs it into Robolectric's ShadowPackageManager, and then registers its
 * activities with their intent filters. The framework-res manifest is read on the first install to
 * find the dangerous permissions, and that set is cached for all later installs.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.PatternMatcher;

import net.dongliu.apk.parser.ApkFile;
import net.dongliu.apk.parser.bean.ApkMeta;
import net.dongliu.apk.parser.bean.ApkSigner;
import net.dongliu.apk.parser.bean.CertificateMeta;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSigningInfo;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the phone: installs APK files into Robolectric's package manager, learning each app
 * from its APK as Android's installer does (apk-parser reads it). The sample apps it installs are
 * built from stubs/samples by stubs/samples/build.sh into target/samples.
 */
public final class StandInDevice {
    public static final File SAMPLES = new File(System.getProperty("samples.dir", "target/samples"));
    public static final File RICH = new File(SAMPLES, "rich.apk");
    public static final File PLAIN = new File(SAMPLES, "plain.apk");
    private static final String FRAMEWORK_RES =
            System.getProperty("framework.res", "/usr/share/android-framework-res/framework-res.apk");
    /** Read once: the platform's manifest doesn't change between installs. */
    private static Set<String> dangerous;

    private StandInDevice() {
    }

    /** Installs both sample apps and returns their PackageInfos, the rich one first. */
    public static List<PackageInfo> installSamples() throws Exception {
        List<PackageInfo> installed = new ArrayList<>();
        installed.add(install(RICH));
        installed.add(install(PLAIN));
        return installed;
    }

    public static PackageInfo install(File apk) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager device = shadowOf(context.getPackageManager());
        try (ApkFile apkFile = new ApkFile(apk)) {
            ApkMeta meta = apkFile.getApkMeta();
            Element manifest = manifest(apkFile);
            Element application = (Element) manifest.getElementsByTagName("application").item(0);

            PackageInfo info = new PackageInfo();
            info.packageName = meta.getPackageName();
            info.versionName = meta.getVersionName();
            info.setLongVersionCode(meta.getVersionCode());
            info.firstInstallTime = System.currentTimeMillis();
            info.lastUpdateTime = info.firstInstallTime;

            ApplicationInfo app = new ApplicationInfo();
            app.packageName = info.packageName;
            app.nonLocalizedLabel = meta.getLabel();
            // Android's defaults: min SDK 1, target SDK the min SDK.
            app.minSdkVersion = meta.getMinSdkVersion() == null ? 1 : Integer.parseInt(meta.getMinSdkVersion());
            app.targetSdkVersion = meta.getTargetSdkVersion() == null ? app.minSdkVersion : Integer.parseInt(meta.getTargetSdkVersion());
            if ("true".equals(application.getAttribute("android:debuggable"))) {
                app.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
            }
            app.sourceDir = apk.getAbsolutePath();
            app.publicSourceDir = app.sourceDir;
            info.applicationInfo = app;

            // Normal permissions are granted at install; dangerous ones wait for the user.
            Set<String> dangerous = dangerousPermissions();
            List<String> permissions = meta.getUsesPermissions();
            info.requestedPermissions = permissions.toArray(new String[0]);
            info.requestedPermissionsFlags = new int[permissions.size()];
            for (int i = 0; i < permissions.size(); i++) {
                // Unlike Android, every permission outside the dangerous set is marked granted
                // here, whatever the target SDK or protection level. Android holds dangerous
                // permissions back only for apps targeting SDK 23 or later, and it grants
                // signature permissions only to apps whose signers match.
                info.requestedPermissionsFlags[i] = PackageInfo.REQUESTED_PERMISSION_REQUIRED
                        | (dangerous.contains(permissions.get(i)) ? 0 : PackageInfo.REQUESTED_PERMISSION_GRANTED);
            }

            List<Signature> signers = new ArrayList<>();
            for (ApkSigner signer : apkFile.getApkSingers()) {
                for (CertificateMeta certificate : signer.getCertificateMetas()) {
                    signers.add(new Signature(certificate.getData()));
                }
            }
            info.signatures = signers.toArray(new Signature[0]);
            info.signingInfo = new SigningInfo();
            ((ShadowSigningInfo) Shadow.extract(info.signingInfo)).setSignatures(info.signatures);

            device.installPackage(info);

            // Only activities are registered here, while Android also registers the manifest's
            // services, receivers and providers.
            NodeList activities = application.getElementsByTagName("activity");
            for (int i = 0; i < activities.getLength(); i++) {
                Element activity = (Element) activities.item(i);
                ComponentName component = new ComponentName(info.packageName, activity.getAttribute("android:name"));
                device.addActivityIfNotPresent(component);
                NodeList filters = activity.getElementsByTagName("intent-filter");
                for (int j = 0; j < filters.getLength(); j++) {
                    device.addIntentFilterForActivity(component, intentFilter((Element) filters.item(j)));
                }
            }
            return info;
        }
    }

    private static IntentFilter intentFilter(Element element) {
        IntentFilter filter = new IntentFilter();
        for (Element action : children(element, "action")) {
            filter.addAction(action.getAttribute("android:name"));
        }
        for (Element category : children(element, "category")) {
            filter.addCategory(category.getAttribute("android:name"));
        }
        // Only scheme, host, path and pathPrefix are read, so each host gets no port. Android's
        // parser also takes port, mimeType and pathPattern.
        for (Element data : children(element, "data")) {
            if (data.hasAttribute("android:scheme")) {
                filter.addDataScheme(data.getAttribute("android:scheme"));
            }
            if (data.hasAttribute("android:host")) {
                filter.addDataAuthority(data.getAttribute("android:host"), null);
            }
            if (data.hasAttribute("android:path")) {
                filter.addDataPath(data.getAttribute("android:path"), PatternMatcher.PATTERN_LITERAL);
            }
            if (data.hasAttribute("android:pathPrefix")) {
                filter.addDataPath(data.getAttribute("android:pathPrefix"), PatternMatcher.PATTERN_PREFIX);
            }
        }
        return filter;
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> found = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            found.add((Element) nodes.item(i));
        }
        return found;
    }

    private static Element manifest(ApkFile apkFile) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(apkFile.getManifestXml().getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement();
    }

    /** The platform's dangerous permissions, as its own manifest (framework-res) declares them. */
    private static synchronized Set<String> dangerousPermissions() throws Exception {
        if (dangerous != null) {
            return dangerous;
        }
        Set<String> found = new HashSet<>();
        try (ApkFile framework = new ApkFile(FRAMEWORK_RES)) {
            for (Element permission : children(manifest(framework), "permission")) {
                int level = Integer.decode(permission.getAttribute("android:protectionLevel"));
                if ((level & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                    found.add(permission.getAttribute("android:name"));
                }
            }
        }
        dangerous = found;
        return dangerous;
    }
}
