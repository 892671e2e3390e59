/*
 * Displays the details of one installed package, passed in the launching intent as a parcelable
 * PackageInfo, and copies that package's APK to the external storage root under a name the user
 * types. onCreate reads the PackageInfo and either fills the detail cards or shows a blank card.
 * The bind methods write labels, version, build type and signing certificates on the UI thread,
 * while the library scan and the manifest parse are started on GlobalScope coroutines. onResume
 * rebinds the permission lists and picks the extract button's listener by whether write storage
 * permission is held. The permission callback then either extracts the APK or records a
 * never-ask-again preference.
 */
package com.zalnobex.apps.android.appanalytics

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.StringReader
import java.nio.channels.FileChannel
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Date

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import net.dongliu.apk.parser.ApkFile
import net.dongliu.apk.parser.bean.DexClass

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Shows the details of an installed package and allows its APK to be extracted.
 */
class DetailsActivity : AppCompatActivity() {

    companion object {
        /**
         * Request code passed to requestPermissions and matched in onRequestPermissionsResult;
         * results carrying any other code are ignored there.
         */
        const val PERMISSION_REQUEST_STORAGE = 1025

        /**
         * These let other classes reach the private members, as AppsActivity's companion does.
         */
        @JvmStatic
        fun getPackageInfo(activity: DetailsActivity) = activity.packageInfo
        @JvmStatic
        fun getPrefs(activity: DetailsActivity) = activity.sharedPreferences
        @JvmStatic
        fun extractApk(activity: DetailsActivity) = activity.extractApk()
        @JvmStatic
        fun requestPermission(activity: DetailsActivity, permission: String) = activity.requestStoragePermission(permission)
        @JvmStatic
        fun parseManifest(activity: DetailsActivity, manifest: String) = activity.parseManifest(manifest)
    }

    /**
     * Opened in onCreate; holds the "never_ask_again" flag written after each answer to the
     * storage permission dialog.
     */
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Assigned only in onCreate when the intent carries "packageinfo" and left uninitialized
     * otherwise, which is why onCreateOptionsMenu and onResume check isInitialized before anything
     * reads it.
     */
    private lateinit var packageInfo: PackageInfo

    //frameworks and sdks
    internal lateinit var libraries: MutableSet<String>
    /**
     * Filled by scanLibraries with display names from the two lookup maps; both sets stay
     * uninitialized until a scan assigns them, so reading them earlier throws.
     */
    internal lateinit var frameworks: MutableSet<String>

    /**
     * Tests a name relative to the external storage root by creating and then deleting a probe
     * file. A blank name fails at once. A name that already exists passes without probing, so
     * extractApk can then decide about overwriting. If createNewFile returns false or throws, for
     * example because a parent directory in the name is missing, the result is false.
     */
    private fun isValidFilename(filename: String): Boolean {
        if(filename.isBlank()) {
            return false
        }

        val file = File(Environment.getExternalStorageDirectory(), filename)

        if(file.exists()) {
            return true
        }

        var isValid = false

        try {
            // Only a file this call has just created is deleted, so this check never removes
            // anything that existed before.
            if (file.createNewFile()) {
                file.delete()
                isValid = true
            }
        }
        catch (e: Exception) {
            //nothing to do here - invalid file
        }

        return isValid
    }

    /**
     * Walks the manifest XML once with a pull parser, collecting the uses-sdk minSdkVersion and
     * the deeplink URLs built from the intent filters of activity and activity-alias elements. The
     * nested loops all advance the same parser. The activity loop runs to that element's end tag,
     * and inside it the intent-filter loop runs to its own end tag, so the outer loop resumes
     * after the activity. Any exception stops the walk but keeps whatever was gathered up to that
     * point.
     */
    private fun parseManifest(manifest: String) {
        val deeplinks = hashSetOf<String>()
        var minSdkVersion: String? = null

        try {
            val parserFactory = XmlPullParserFactory.newInstance()
            parserFactory.isNamespaceAware = true
            val xmlPullParser = parserFactory.newPullParser()
            xmlPullParser.setInput(StringReader(manifest))
            var eventType = xmlPullParser.eventType

            while(eventType != XmlPullParser.END_DOCUMENT) {
                // If more than one uses-sdk tag appears, the last one read wins.
                if(eventType == XmlPullParser.START_TAG && xmlPullParser.name == "uses-sdk") {
                    minSdkVersion = xmlPullParser.getAttributeValue(null, "minSdkVersion")
                }

                // Only activity and activity-alias elements start the nested scan; intent filters
                // anywhere else, such as on services or receivers, are never examined.
                if(eventType == XmlPullParser.START_TAG && (xmlPullParser.name == "activity" || xmlPullParser.name == "activity-alias")) {
                    // Consumes events until this activity's end tag; the next() at the bottom of
                    // the outer loop then steps past that tag.
                    while(!(eventType == XmlPullParser.END_TAG && (xmlPullParser.name == "activity" || xmlPullParser.name == "activity-alias"))) {
                        if(eventType == XmlPullParser.START_TAG && xmlPullParser.name == "intent-filter") {
                            // Fresh sets are created for each filter, so the values of one
                            // intent-filter never mix with those of another filter on the same
                            // activity.
                            val schemes = hashSetOf<String>()
                            val hosts = hashSetOf<String>()
                            val pathPrefixes = hashSetOf<String>()
                            val paths = hashSetOf<String>()
                            var defaultCategoryFound = false
                            var browsableCategoryFound = false
                            var viewFound = false

                            // Category, action and data tags are read only until this filter's end
                            // tag; the activity loop's next() then moves past it.
                            while(!(eventType == XmlPullParser.END_TAG && xmlPullParser.name == "intent-filter")) {
                                if(eventType == XmlPullParser.START_TAG) {
                                    if(xmlPullParser.name == "category") {
                                        val category = xmlPullParser.getAttributeValue(null, "name")
                                        if(category == "android.intent.category.DEFAULT") {
                                            defaultCategoryFound = true
                                        }

                                        if(category == "android.intent.category.BROWSABLE") {
                                            browsableCategoryFound = true
                                        }
                                    }
                                    else if(xmlPullParser.name == "action") {
                                        val action = xmlPullParser.getAttributeValue(null, "name")
                                        if(action == "android.intent.action.VIEW") {
                                            viewFound = true
                                        }
                                    }
                                    else if(xmlPullParser.name == "data") {
                                        val scheme = xmlPullParser.getAttributeValue(null, "scheme")
                                        val host = xmlPullParser.getAttributeValue(null, "host")
                                        val pathPrefix = xmlPullParser.getAttributeValue(null, "pathPrefix")
                                        val path = xmlPullParser.getAttributeValue(null, "path")

                                        // Missing or blank attributes are dropped. A data tag that
                                        // sets only host therefore adds nothing to schemes.
                                        if(scheme != null && scheme.isNotBlank()) {
                                            schemes.add(scheme)
                                        }
                                        if(host != null && host.isNotBlank()) {
                                            hosts.add(host)
                                        }
                                        if(pathPrefix != null && pathPrefix.isNotBlank()) {
                                            pathPrefixes.add(pathPrefix)
                                        }
                                        if(path != null && path.isNotBlank()) {
                                            paths.add(path)
                                        }
                                    }
                                }
                                eventType = xmlPullParser.next()
                            }

                            //only browsable VIEW filters are implicit deeplinks
                            if(defaultCategoryFound && browsableCategoryFound && viewFound && schemes.isNotEmpty()) {
                                for(scheme in schemes) {
                                    if(hosts.isNotEmpty()) {
                                        for(host in hosts) {
                                            if(pathPrefixes.isNotEmpty()) {
                                                for(pathPrefix in pathPrefixes) {
                                                    deeplinks.add("$scheme://$host$pathPrefix")
                                                    // Paths are added again for every prefix; the set
                                                    // drops the repeats.
                                                    if(paths.isNotEmpty()) {
                                                        for(path in paths) {
                                                            deeplinks.add("$scheme://$host$path")
                                                        }
                                                    }
                                                }
                                            }
                                            else {
                                                deeplinks.add("$scheme://$host")
                                                if(paths.isNotEmpty()) {
                                                    for(path in paths) {
                                                        deeplinks.add("$scheme://$host$path")
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    else {
                                        // A scheme-only filter is recorded as the bare scheme
                                        // followed by ://.
                                        deeplinks.add("$scheme://")
                                    }
                                }
                            }
                        }
                        eventType = xmlPullParser.next()
                    }
                }

                // Outer step; after an activity block this moves past the activity's end tag.
                eventType = xmlPullParser.next()
            }
        }
        catch(e: Exception) {
            //malformed manifest - show whatever was found so far
        }

        // Parsing runs on a background thread, so views are touched only on the UI thread. A
        // manifest minSdkVersion fills the row only where bindVersionInfo left it hidden (below
        // API 24).
        runOnUiThread(DeeplinkResultRunnable(this, minSdkVersion, deeplinks))
    }

    /**
     * The answer arrives in onRequestPermissionsResult under PERMISSION_REQUEST_STORAGE.
     */
    private fun requestStoragePermission(permission: String) {
        ActivityCompat.requestPermissions(this, arrayOf(permission), PERMISSION_REQUEST_STORAGE)
    }

    /**
     * Used when the intent carries no package: the details layout is removed and the blank card
     * shown, the reverse of what showDetails does.
     */
    private fun showBlankState() {
        findViewById<LinearLayout>(R.id.details_layout).visibility = View.GONE
        findViewById<CardView>(R.id.blank_cardview).visibility = View.VISIBLE
    }


    /**
     * Copies the installed APK to the external storage root under the name typed in the filename
     * field, appending .apk when it is absent. The two copy paths return early because copyApk
     * shows its own success or error toast. The three failure cases (missing source, invalid name,
     * existing file without the override box checked) set resultMessage and fall through to one
     * toast at the end. Example: typing "backup" when no backup.apk exists copies the APK to
     * backup.apk.
     */
    private fun extractApk() {
        // Declared without an initializer, so the compiler requires every branch that reaches the
        // toast to assign it exactly once.
        val resultMessage: String

        val applicationInfo = packageInfo.applicationInfo

        // If the file at publicSourceDir is missing, the method goes straight to the failure
        // toast.
        val sourceFile = File(applicationInfo.publicSourceDir)

        if(sourceFile.exists()) {
            val filenameEditText = findViewById<EditText>(R.id.filename_edittext)
            // Trimmed so surrounding spaces never enter the filename; an entry of only spaces
            // becomes blank and fails validation.
            val destinationFilenameText = filenameEditText.text.toString().trim()

            if (isValidFilename(destinationFilenameText)) {
                // The validity probe used the name as typed, while the file written carries the
                // .apk suffix: for "x", "x" is probed and "x.apk" written.
                val filename = if (destinationFilenameText.endsWith(".apk")) destinationFilenameText else "$destinationFilenameText.apk"
                val destinationFile = File(Environment.getExternalStorageDirectory(), filename)

                if (!destinationFile.exists()) {
                    copyApk(sourceFile, destinationFile)
                    return
                }

                val overrideChecked = findViewById<CheckBox>(R.id.override_checkbox).isChecked

                if (overrideChecked) {
                    // The old file is removed first; copyApk then recreates it before writing.
                    destinationFile.delete()
                    copyApk(sourceFile, destinationFile)
                    return
                } else {
                    resultMessage = "APK file already exists"
                }
            } else {
                resultMessage = "Invalid filename"
            }
        }
        else {
            resultMessage = "Could not extract APK file"
        }

        Toast.makeText(this, resultMessage, Toast.LENGTH_LONG).show()
    }

    /**
     * Tries the market: scheme first. If no app handles it, the ActivityNotFoundException switches
     * to the web store page for the same package id. A failure of that second startActivity is not
     * caught here.
     */
    private fun openPlayStore() {
        try {
            val uri = Uri.parse("market://details?id=${packageInfo.packageName}")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
        catch(e: ActivityNotFoundException) {
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=${packageInfo.packageName}")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    /**
     * Opens the system app-details settings screen, naming the package through a package: URI
     * built from its package name.
     */
    private fun openAppSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", packageInfo.packageName, null)
        startActivity(intent)
    }

    /**
     * Called from every onResume, so the listener follows the current permission state. Runtime
     * permission checks apply only from API 23 (M). Below that, or once WRITE_EXTERNAL_STORAGE is
     * granted, ActionClickListener is attached; otherwise PermissionButtonListener is attached.
     */
    private fun setupExtractButton() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            findViewById<Button>(R.id.extract_button).setOnClickListener(PermissionButtonListener(this))
        }
        else {
            findViewById<Button>(R.id.extract_button).setOnClickListener(ActionClickListener(this))
        }
    }

    /**
     * Resolves the label and icon through the application context's PackageManager from the
     * ApplicationInfo inside packageInfo; the label also becomes the action bar title.
     */
    private fun bindAppInfo() {
        //Get the application info from the package - name, packageName, and icon
        val packageManager = applicationContext.packageManager
        val applicationInfo = packageInfo.applicationInfo
        val applicationName = packageManager.getApplicationLabel(applicationInfo)
        supportActionBar?.title = applicationName
        val packageName = applicationInfo.packageName
        val appIcon = packageManager.getApplicationIcon(applicationInfo)

        //Set the app icon image view, as well as the app name and package name
        findViewById<TextView>(R.id.name_textview).text = applicationName
        findViewById<TextView>(R.id.id_textview).text = packageName
        findViewById<ImageView>(R.id.icon_imageview).setImageDrawable(appIcon)
    }

    private fun bindBuildType() {
        // Tests just the debuggable bit of flags: any nonzero result shows Debug, and every other
        // combination of flags shows Release.
        val isDebuggable = (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        val buildType = if(isDebuggable) "Debug" else "Release"
        val buildTypeTextView = findViewById<TextView>(R.id.buildtype_textview)
        buildTypeTextView.text = buildType
    }

    /**
     * Both version-code branches produce a Long, so one toString serves either API level.
     * ApplicationInfo.minSdkVersion exists only from API 24, so below that the row is hidden.
     * Install and update times are epoch milliseconds, shown through Date.toString in the device's
     * default time zone.
     */
    private fun bindVersionInfo() {
        val versionName = packageInfo.versionName
        //get version code using the correct field depending on the API level.
        val versionCode = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        }
        else {
            packageInfo.versionCode.toLong()
        }

        val applicationInfo = packageInfo.applicationInfo
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<TableRow>(R.id.minsdk_tablerow).visibility = View.VISIBLE
            val minimumSdkVersion = applicationInfo.minSdkVersion
            findViewById<TextView>(R.id.minsdk_textview).text = minimumSdkVersion.toString()
        }
        else {
            findViewById<TableRow>(R.id.minsdk_tablerow).visibility = View.GONE
        }
        val targetSdkVersion = applicationInfo.targetSdkVersion
        val firstInstallTime = Date(packageInfo.firstInstallTime)
        val lastUpdateTime = Date(packageInfo.lastUpdateTime)

        findViewById<TextView>(R.id.versionname_textview).text = versionName
        findViewById<TextView>(R.id.versioncode_textview).text = versionCode.toString()
        findViewById<TextView>(R.id.targetsdk_textview).text = targetSdkVersion.toString()
        findViewById<TextView>(R.id.firstinstall_textview).text = firstInstallTime.toString()
        findViewById<TextView>(R.id.lastupdate_textview).text = lastUpdateTime.toString()
    }

    /**
     * Builds a text block with the subject, issuer and serial of each signer certificate,
     * separated by blank lines, and shows the card only when text was produced. Below API 28 the
     * return inside the try leaves the method before the visibility code, so the card keeps its
     * layout state.
     */
    private fun bindSignatures() {
        val signatureBuilder = java.lang.StringBuilder("")

        try {
            //only able to get this on API 28+
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return
            }

            val signingInfo = packageInfo.signingInfo
            // Each Signature holds encoded certificate bytes, which the X.509 CertificateFactory
            // parses into a certificate whose names and serial can be read.
            for(signature in signingInfo.apkContentsSigners) {
                val signatureByteArray = signature.toByteArray()
                val byteArrayStream = ByteArrayInputStream(signatureByteArray)
                val certFactory = CertificateFactory.getInstance("X509")
                val x509Cert = certFactory.generateCertificate(byteArrayStream) as X509Certificate

                // The separator is added only from the second certificate on, since the builder is
                // still blank before the first one.
                if(signatureBuilder.isNotBlank()) {
                    signatureBuilder.append("\n\n\n")
                }

                signatureBuilder.append("Subject:  " + x509Cert.subjectDN + "\n\n")
                signatureBuilder.append("Issuer:  " + x509Cert.issuerDN + "\n\n")
                signatureBuilder.append("Serial:  " + x509Cert.serialNumber)
            }
        }
        catch(t: Throwable) {
            //issue generating X509 signature
            signatureBuilder.clear()
        }

        // A failure clears any partial text, so one bad certificate hides the whole card rather
        // than leaving a partial list.
        if(signatureBuilder.isBlank()) {
            findViewById<CardView>(R.id.signatures_cardview).visibility = View.GONE
        }
        else {
            findViewById<CardView>(R.id.signatures_cardview).visibility = View.VISIBLE
            findViewById<TextView>(R.id.signatures_textview).text = signatureBuilder.toString()
        }
    }

    /**
     * Splits the requested permissions using the parallel flags array: entry i of
     * requestedPermissionsFlags carries the grant bit for permission i. Each list is joined with
     * newlines, replaced by the none string when empty, and then given a trailing newline. It runs
     * on every onResume, reading the same packageInfo taken from the intent.
     */
    private fun bindPermissions() {
        val permissionsList  = packageInfo.requestedPermissions
        val permissionFlags  = packageInfo.requestedPermissionsFlags

        if(permissionsList == null || permissionsList.isEmpty()) {
            findViewById<TextView>(R.id.granted_permissions_textview).text = getString(R.string.none)
            findViewById<TextView>(R.id.denied_permissions_textview).text = getString(R.string.none)
        }
        else {
            val granted = StringBuilder("")
            val denied = StringBuilder("")

            // Example: permissions [CAMERA, INTERNET] with flags [0, REQUESTED_PERMISSION_GRANTED]
            // put INTERNET under granted and CAMERA under denied.
            for((index, permission) in permissionsList.withIndex()) {
                if((permissionFlags[index] and PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                    if(granted.isNotBlank()) {
                        granted.append("\n")
                    }

                    granted.append(permission)
                }
                else {
                    if(denied.isNotBlank()) {
                        denied.append("\n")
                    }

                    denied.append(permission)
                }
            }

            if(granted.isBlank()) {
                granted.append(getString(R.string.none))
            }

            // The trailing newline is added in every case, including after the none fallback.
            granted.append("\n")

            if(denied.isBlank()) {
                denied.append(getString(R.string.none))
            }

            denied.append("\n")

            findViewById<TextView>(R.id.granted_permissions_textview).text = granted.toString()
            findViewById<TextView>(R.id.denied_permissions_textview).text = denied.toString()
        }
    }

    /**
     * Makes the details visible and fills the cards that read packageInfo directly. It then starts
     * two GlobalScope coroutines for the APK scan and the manifest work, which run off the UI
     * thread and are not tied to this activity's lifecycle.
     */
    private fun showDetails() {
        //show layout and hide blank view message
        findViewById<LinearLayout>(R.id.details_layout).visibility = View.VISIBLE
        findViewById<CardView>(R.id.blank_cardview).visibility = View.GONE

        bindAppInfo()
        bindBuildType()
        bindVersionInfo()
        bindSignatures()

        GlobalScope.launch { LoadLibrariesTask(this@DetailsActivity).run() }

        GlobalScope.launch { InitManifestCoroutine(this@DetailsActivity).run() }
    }

    /**
     * Opens the APK with the apk-parser library and looks up each dex class's package name in two
     * maps, adding hits to libraries and frameworks. The maps come from JsonFileCache for
     * libs.json and fwks.json, and a null result falls back to KnownLibraries.INSTANCE. Matching
     * is exact: a class in com.x.y matches only the key com.x.y, not com.x.
     */
    internal fun scanLibraries() {
        val sourceFile = packageInfo.applicationInfo.publicSourceDir

        var apkFile: ApkFile? = null

        var classes: Array<DexClass>?

        try {
            // Any failure while opening the APK or reading its dex classes leaves classes null, so
            // both lists end up empty and show "none".
            apkFile = ApkFile(sourceFile)
            classes = apkFile.dexClasses
        }
        catch(t: Throwable) {
            classes = null
        }

        try {
            // apkFile stays null if the constructor threw, and the safe call then skips close.
            apkFile?.close()
        }
        catch(ioe: IOException) {
            //failing to close the apk does not affect the scan
        }

        // Assigned here on the background coroutine before LoadLibrariesTask reads them on the
        // same coroutine. Fresh sets mean a repeat scan never keeps old results.
        libraries = HashSet()
        frameworks = HashSet()

        if(classes != null) {
            val libsMap = JsonFileCache.readStringMap(baseContext, "libs.json") ?: KnownLibraries.INSTANCE.libraries
            val fwksMap = JsonFileCache.readStringMap(baseContext, "fwks.json") ?: KnownLibraries.INSTANCE.frameworks

            // The sets collapse repeats, so many classes from one library add its name only once.
            for (dex in classes) {
                val classPackage = dex.packageName

                if (libsMap.containsKey(classPackage)) {
                    libraries.add(libsMap[classPackage]!!)
                }

                if (fwksMap.containsKey(classPackage)) {
                    frameworks.add(fwksMap[classPackage]!!)
                }
            }
        }
    }

    /**
     * Creates any missing parent directories and the target file, then copies the data with one
     * FileChannel.transferFrom call from position 0 for the source's full size. Success and
     * failure each show their own toast, and whichever channels were opened are closed in finally.
     * Being public, it can be called from outside this class.
     */
    fun copyApk(sourceFile: File, destinationFile: File) {
        //make the directory if it doesn't exist
        if(!destinationFile.parentFile.exists()) {
            destinationFile.parentFile.mkdirs()
        }

        if(!destinationFile.exists()) {
            destinationFile.createNewFile()
        }

        var source: FileChannel? = null
        var destination: FileChannel? = null

        try {
            val inStream = FileInputStream(sourceFile)
            source = inStream.channel

            val outStream = FileOutputStream(destinationFile)
            destination = outStream.channel

            // Both channels are set here, since their streams opened on the lines just above.
            destination!!.transferFrom(source, 0, source!!.size())

            Toast.makeText(this@DetailsActivity, "APK extracted successfully", Toast.LENGTH_LONG).show()
        }
        catch(e: Exception) {
            Toast.makeText(this@DetailsActivity, "Error copying APK file", Toast.LENGTH_LONG).show()
        }
        finally {
            source?.close()
            destination?.close()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The up arrow behaves like Back and reports the event as handled.
        onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)

        // MODE_PRIVATE limits the preferences file to this app; taking it from the application
        // context keeps it independent of this activity instance.
        sharedPreferences = applicationContext.getSharedPreferences("app_analytics_prefs", Context.MODE_PRIVATE)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The "packageinfo" extra decides the whole screen; without it, nothing that reads
        // packageInfo may run.
        if (intent.hasExtra("packageinfo")) {
            packageInfo = intent.getParcelableExtra<PackageInfo>("packageinfo")
            showDetails()
        }
        else {
            showBlankState()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The menu is inflated in every case, but returning false keeps it from being shown.
        menuInflater.inflate(R.menu.details, menu)
        // Opened with no package, there is no app whose settings or store page the menu could open.
        return ::packageInfo.isInitialized
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // item is nullable in this signature, so a null item yields a null itemId and falls
        // through to the superclass.
        val itemId = item?.itemId

        return if(itemId ==  R.id.settings) {
            openAppSettings()
            true
        }
        else if(itemId == R.id.playstore) {
            openPlayStore()
            true
        }
        else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Acts only on this request code and only on the first result, matching the single
        // permission requested. The flag is cleared on every answer and set back to true when a
        // denial comes with shouldShowRequestPermissionRationale false. An empty results array, as
        // when the request is interrupted, changes nothing beyond the cleared flag.
        if(requestCode == PERMISSION_REQUEST_STORAGE) {
            //User has already responded to the permissions dialog
            //Reset the 'never ask again' preference
            sharedPreferences.edit().putBoolean("never_ask_again", false).apply()
            if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // When permission is granted, the extraction the button started runs at once.
                    extractApk()
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        //remember that the user chose not to be asked again
                        sharedPreferences.edit().putBoolean("never_ask_again", true).apply()
                    }

                    Toast.makeText(this, "Cannot export APK without storage permission", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onResume() {
        // Runs on every return to the screen, so the button listener is reattached and the
        // permission lists are rebuilt each time.
        super.onResume()

        //Build the extract button, with the context of whether the storage write permission has been granted
        setupExtractButton()
        // Opened with no package, only the blank card shows.
        if (::packageInfo.isInitialized) {
            bindPermissions()
        }
    }

}
