/*
 * Lists the device's installed packages in a RecyclerView, lets the user filter them through an
 * action-bar SearchView, and opens a details screen for a chosen package. onCreate loads the
 * packages, builds the adapter with a PackageSelectHandler, then creates the Volley queue and
 * requests the library index. The companion functions give other classes access to the private
 * adapter and to openDetails. The search view exists only after onCreateOptionsMenu has run.
 */
package com.zalnobex.apps.android.appanalytics

import android.app.SearchManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import org.json.JSONObject

class AppsActivity : AppCompatActivity() {

    /**
     * Assigned in onCreateOptionsMenu; onBackPressed reads it to collapse an open search.
     */
    private var searchView: SearchView? = null
    /**
     * Stays null when no packages were found, and in that case getAdapter returns null.
     */
    private var adapter: PackageListAdapter? = null
    private var packages: ArrayList<PackageInfo> = arrayListOf()
    /**
     * Created on first use by findCachedView; it maps view ids to views so that each id is looked
     * up with findViewById only once.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Must be assigned in onCreate before fetchLibraryList adds a request to it.
     */
    private lateinit var requestQueue: RequestQueue

    /**
     * Returns a new list copied from the package manager, and a null or empty result gives an
     * empty list. The flags ask for metadata, requested permissions and signing certificates so
     * that those fields are filled in each PackageInfo.
     */
    private fun loadInstalledPackages(c: Context): ArrayList<PackageInfo> {
        val packagesList = c.packageManager.getInstalledPackages(PackageManager.GET_META_DATA or PackageManager.GET_PERMISSIONS or PackageManager.GET_SIGNING_CERTIFICATES)
        val allPackages = ArrayList<PackageInfo>()
        if (hasPackages(packagesList)) {
            packagesList.forEach { info ->
                allPackages.add(info)
            }
        }
        return allPackages
    }

    /**
     * True only for a list that is not null and not empty.
     */
    private fun hasPackages(list: List<PackageInfo>?) = list?.isNotEmpty() == true

    private fun findCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        // A null lookup is stored, but the elvis treats a stored null as a miss, so that id is
        // searched again on the next call.
        return cache[id] ?: findViewById<View>(id).also { cache[id] = it }
    }

    private fun fetchLibraryList() {
        // The index address is a setting in the preferences DetailsActivity keeps, so a run can
        // point it at another server.
        val url = getSharedPreferences("app_analytics_prefs", Context.MODE_PRIVATE)
                .getString("library_index_url", "https://snippets.example/raw/androidlibs.json")
        val request: JsonObjectRequest = JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                // On success LibsResponseListener stores the response's sections; network errors
                // are ignored.
                LibsResponseListener(this),
                IgnoreErrorListener.INSTANCE)
        // Volley's response cache is skipped, so every launch fetches the index again.
        request.setShouldCache(false)
        requestQueue.add(request)
    }

    override fun onBackPressed() {
        // While the search is expanded, the first back press only collapses it, and the next press
        // leaves the activity.
        if (!searchView!!.isIconified) {
            searchView?.isIconified = true
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apps)

        packages = loadInstalledPackages(this)
        // With no packages, the RecyclerView gets neither a layout manager nor an adapter.
        if (packages.isNotEmpty()) {
            /** Setting the layoutManager **/
            (findCachedView(R.id.apps_recyclerview) as RecyclerView).layoutManager = LinearLayoutManager(this)
            adapter = PackageListAdapter(this, packages, PackageSelectHandler(this))
            (findCachedView(R.id.apps_recyclerview) as RecyclerView).adapter = adapter
        }

        // The queue is created before fetchLibraryList because that call adds its request to this
        // queue.
        requestQueue = Volley.newRequestQueue(this)
        fetchLibraryList()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)

        val searchItem = menu?.findItem(R.id.action_search)
        val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager
        searchView = searchItem?.getActionView() as SearchView
        searchView?.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        // A width of Integer.MAX_VALUE lets the expanded search view fill the whole action bar.
        searchView?.setMaxWidth(Integer.MAX_VALUE)

        // listening to search query text change
        searchView?.setOnQueryTextListener(SearchQueryListener(this))
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The search item's action view handles its own expansion, so the click is only
            // consumed here.
            R.id.action_search -> true

            R.id.rateus -> {
                openStoreListing()
                true
            }

            R.id.share -> {
                shareApp()
                true
            }

            else -> {
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                super.onOptionsItemSelected(item)
            }
        }
    }

    private fun openStoreListing() {
        try {
            // Tries the store app's market: scheme first, and if no activity handles it, the web
            // listing for the same package name opens instead.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }

    }

    private fun shareApp() {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "My application name")
            shareIntent.putExtra(Intent.EXTRA_TEXT, "\nApp Analytics: https://play.google.com/store/apps/details?id=com.example.appanalytics\n")
            // Any failure while building or starting the chooser is reported to the user as a long
            // toast.
            startActivity(Intent.createChooser(shareIntent, "Share using"))
        } catch (e: Exception) {
            Toast.makeText(this, "Error while sharing app", Toast.LENGTH_LONG).show()
        }

    }

    private fun openDetails(info: PackageInfo) {
        val intent = Intent(this, DetailsActivity::class.java)
        // PackageInfo is Parcelable, so the whole object travels in the extra under the key
        // packageinfo.
        intent.putExtra("packageinfo", info)
        this.startActivity(intent)
    }

    /**
     * These static accessors let other classes reach the private adapter and openDetails.
     */
    companion object {
        @JvmStatic
        fun getAdapter(activity: AppsActivity) = activity.adapter
        @JvmStatic
        fun openDetailsOf(activity: AppsActivity, info: PackageInfo) = activity.openDetails(info)
    }
}
