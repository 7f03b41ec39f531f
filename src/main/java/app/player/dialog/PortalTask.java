/*
 * Runs one data job off the UI thread, chosen by the dataCommand passed to the constructor: remote
 * settings and stored domain setup, portal downloads through getData, local catalogue queries
 * through ConfigStore, or a package download. doInBackground dispatches to one job, which leaves
 * its output in returnData. onPostExecute then hands that list to the TaskCallback, with the same
 * command deciding what is delivered. Setters for mediaItem, domain, category, query and the like
 * must be called before execute, because the jobs read those fields. Network jobs walk the global
 * AppConfig.DOMAINS list and may overwrite the domain field while doing so.
 */
package app.player.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.net.ssl.HttpsURLConnection;

import app.categories.R;
import app.iptv.data.ConfigStore;
import app.iptv.data.MediaJsonParser;
import app.iptv.data.MediaItem;
import app.iptv.data.AppConfig;
import app.iptv.data.Domain;

public class PortalTask extends AsyncTask<String, String, String> {
    /**
     * Receives the result in onPostExecute and progress text from reloadData and replaceApp; it is
     * called without a null check, so any command that reports needs a delegate.
     */
    public TaskCallback delegate = null;
    private String category;
    private Context context = null;
    /**
     * Selects both the job in doInBackground and what onPostExecute delivers; the default 0
     * matches no case, so nothing runs and the callback is never called.
     */
    private int dataCommand = 0;
    /**
     * Portal used by getData; when null, getData looks it up from mediaItem, and reloadData
     * overwrites it with each configured domain in turn.
     */
    private Domain domain = null;
    private LinkedList<String> domains;
    private String filePath = null;
    private String id;
    private MediaItem mediaItem = null;
    private int mediaItemType = 0;
    private String query = null;
    /**
     * Holds MediaItem objects for most jobs, or a single download path String for replaceApp; it
     * is what the callback receives.
     */
    private LinkedList returnData = null;
    /**
     * Content type filter passed to the search; stays -1 unless setType is called.
     */
    private int type = -1;


    public PortalTask(Context context, int dataCommand, String filePath, TaskCallback delegate) {
        this.context = context;
        this.dataCommand = dataCommand;
        this.filePath = filePath;
        this.delegate = delegate;
    }


    private String retrieveRootURL() {
        String str = null;
        if (this.domain != null) {
            if (this.domain.getProtocol().equalsIgnoreCase("http")) {
                str = String.format("http://%1$s:%2$s/", this.domain.getReturnedURL(), this.domain.getPort());
            } else {
                str = String.format("https://%1$s:%2$s/", this.domain.getReturnedURL(), this.domain.getHttpsPort());
            }

        }
        return str;
    }

    /**
     * Mirror of retrieveRootURL with scheme and port swapped, so getData can retry the same host
     * over the other protocol.
     */
    private String retrieveRootURLSwap() {
        String str = null;
        if (this.domain != null) {
            if (this.domain.getProtocol().equalsIgnoreCase("http")) {
                str = String.format("https://%1$s:%2$s/", this.domain.getReturnedURL(), this.domain.getHttpsPort());
            } else {
                str = String.format("http://%1$s:%2$s/", this.domain.getReturnedURL(), this.domain.getPort());
            }

        }
        return str;
    }

    /**
     * Fetches one portal answer as a single string with line breaks dropped. The command picks the
     * action: 1 VOD categories, 2 VOD streams, 3 VOD info, 12 series, 13 series categories, 14
     * series info; -1 sends no action and unknown codes send an empty one. Throws once all rounds
     * fail, so callers must catch.
     */
    private String getData(int command, int itemId) throws Exception {
        StringBuffer stringBuffer = new StringBuffer();
        String action;
        switch (command) {
            case -1:
                action = "";
                break;
            case 1:
                action = "get_vod_categories";
                break;
            case 2:
                action = "get_vod_streams";
                if (itemId != -1) {
                    // Example: itemId 7 gives "get_vod_streams&category_id=7"; -1 requests streams
                    // of every category.
                    action = String.format("%1$s&category_id=%2$s", action, itemId);
                }
                break;
            case 3:
                action = String.format("get_vod_info&vod_id=%1$s", itemId);
                break;
            case 12:
                action = "get_series";
                break;
            case 13:
                action = "get_series_categories";
                break;
            case 14:
                action = String.format("get_series_info&series_id=%1$s", itemId);
                break;
            default:
                action = "";
                break;

        }
        // Resolves the portal by matching the media item's domain against each configured URL, so
        // without a set domain, mediaItem must be set first; the first match wins and no match
        // leaves domain null.
        if (this.domain == null) {
            Iterator it = AppConfig.DOMAINS.iterator();
            while (it.hasNext()) {
                Domain domain = (Domain) it.next();
                if (domain.getUrl().equals(this.mediaItem.getDomain())) {
                    this.domain = domain;
                    break;
                }
            }
        }
        // attempts starts at 1 and grows only on a failed round; the round that raises it to 5
        // throws, so at most four rounds of up to two requests each run.
        int attempts = 1;
        boolean success = false;
        HttpURLConnection httpURLConnection = null;
        HttpsURLConnection httpsURLConnection = null;
        // Each round tries the configured protocol first and then the other one;
        // an exception aborts the round and starts a new one until five attempts are used.
        while (true) {
            int responseCode = 0;
            try {
                // Index 0 uses the configured protocol and index 1 the swapped one; the loop stops
                // at the first 200, otherwise responseCode holds the last server's code.
                for (int urlIndex = 0; urlIndex < 2; urlIndex++) {
                    String rootURL = urlIndex == 0 ? retrieveRootURL() : retrieveRootURLSwap();
                    URL url;
                    if (command == -1) {
                        // Command -1 asks for the account endpoint with no action parameter.
                        url = new URL(String.format("%splayer_api.php?username=%s&password=%s", rootURL, this.domain.getUserName(), this.domain.getPassword()));

                    } else {
                        url = new URL(String.format("%splayer_api.php?username=%s&password=%s&action=%s", rootURL, this.domain.getUserName(), this.domain.getPassword(), action));

                    }
                    Log.d("Connecting", url.toString());
                    if (rootURL.startsWith("https")) {
                        httpsURLConnection = (HttpsURLConnection) url.openConnection();
                        httpsURLConnection.setReadTimeout(5000);
                        httpsURLConnection.setConnectTimeout(5000);
                        httpsURLConnection.setRequestMethod("GET");
                        responseCode = httpsURLConnection.getResponseCode();
                    } else {
                        // The answer is read from the connection opened last.
                        httpsURLConnection = null;
                        httpURLConnection = (HttpURLConnection) url.openConnection();
                        httpURLConnection.setReadTimeout(5000);
                        httpURLConnection.setConnectTimeout(5000);
                        httpURLConnection.setRequestMethod("GET");
                        responseCode = httpURLConnection.getResponseCode();
                    }
                    if (responseCode == 200) {
                        break;
                    }
                }
                Log.d("RESPONSECODE", "" + responseCode);
                if (responseCode == 200) {
                    BufferedReader bufferedReader;
                    // After a 200, httpsURLConnection is non-null only when the https request was
                    // the last one made, so this picks the connection that answered.
                    if (httpsURLConnection != null) {
                        bufferedReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                    } else {
                        bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    }
                    // Lines are appended without separators, which keeps JSON intact but joins any
                    // multi-line text.
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        stringBuffer.append(readLine);
                    }
                    bufferedReader.close();
                }
                // Neither protocol answered 200: this counts as a failed attempt.
                if (responseCode != 200) {
                    throw new Exception(String.format("Response code %s", responseCode));
                }
                // Reached only after a 200 and a full body read; the return below then ends the
                // outer loop.
                success = true;
            } catch (Exception e) {
                attempts++;
                e.printStackTrace();
            }
            if (success) {
                return stringBuffer.toString();
            }
            if (attempts >= 5) {
                throw new Exception("Failed to retrieve data.");
            }
        }
    }


    /**
     * Downloads settings from the address in the string resource R.string.domain, with ten-second
     * timeouts and the scheme taken from that address, and passes the body to
     * MediaJsonParser.parseRemoteServerSettings. Non-200 answers and exceptions are only printed,
     * so the caller is never told the download failed.
     */
    public void getRemoteConfig() {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            URL url = new URL(this.context.getResources().getString(R.string.domain));
            boolean isHttps = url.toString().toLowerCase().startsWith("https");
            HttpURLConnection httpURLConnection = null;
            HttpsURLConnection httpsURLConnection = null;
            int responseCode;
            if (isHttps) {
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setReadTimeout(10000);
                httpsURLConnection.setConnectTimeout(10000);
                httpsURLConnection.setRequestMethod("GET");
                responseCode = httpsURLConnection.getResponseCode();
            } else {
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setReadTimeout(10000);
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setRequestMethod("GET");
                responseCode = httpURLConnection.getResponseCode();
            }

            if (responseCode == 200) {
                BufferedReader bufferedReader;
                if (isHttps) {
                    bufferedReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                } else {
                    bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                }
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuffer.append(readLine);
                }
                bufferedReader.close();
                MediaJsonParser.parseRemoteServerSettings(stringBuffer.toString(), this.context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches account details for the current domain from its stored URL, not the returned host
     * and ports used by getData, and passes the body to MediaJsonParser.parseUserInfo together
     * with that domain. Requires domain to be set. After a non-200 answer the parser gets an empty
     * string; the body, or an empty string, is returned.
     */
    private String retrieveUser() {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            boolean isHttp = this.domain.getUrl().startsWith("http:");
            String address = isHttp ? this.domain.getUrl().replace("http://", "") : this.domain.getUrl().replace("https://", "");
            URL url = new URL(String.format("http%s://%s/player_api.php?username=%s&password=%s", isHttp ? "" : "s", address, this.domain.getUserName(), this.domain.getPassword()));
            Log.d("httpURL", String.format("%s", url.toString()));
            HttpURLConnection httpURLConnection = null;
            HttpsURLConnection httpsURLConnection = null;
            if (isHttp) {
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setReadTimeout(6000);
                httpURLConnection.setConnectTimeout(6000);
                httpURLConnection.setRequestMethod("GET");
            } else {
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setReadTimeout(6000);
                httpsURLConnection.setConnectTimeout(6000);
                httpsURLConnection.setRequestMethod("GET");
            }
            if ((isHttp ? httpURLConnection.getResponseCode() : httpsURLConnection.getResponseCode()) == 200) {
                BufferedReader bufferedReader = isHttp ? new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream())) : new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuffer.append(readLine);
                }
            }
            MediaJsonParser.parseUserInfo(stringBuffer.toString(), this.domain);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }


    /**
     * Copies stored user fields onto the configured domains: each entry of AppConfig.DOMAINS takes
     * setFieldsFromDB from the first user domain with an equal non-null URL and name. Configured
     * domains without a match keep their values, and user domains without a configured twin are
     * dropped.
     */
    public void mergeDomains(LinkedList<Domain> userDomains) {
        if (AppConfig.DOMAINS != null) {
            for (Domain domain : AppConfig.DOMAINS) {
                for (Domain userDomain : userDomains) {
                    if (!(userDomain.getUrl() == null || domain.getUrl() == null || userDomain.getName() == null || domain.getName() == null || !userDomain.getUrl().equals(domain.getUrl()) || !userDomain.getName().equals(domain.getName()))) {
                        domain.setFieldsFromDB(userDomain);
                        break;
                    }
                }
            }
        }
    }


    /**
     * Writes the current global domain list, including any merged fields, to the store at
     * filePath.
     */
    public void storeDomains() {
        ConfigStore configStore = new ConfigStore();
        configStore.setThePath(this.filePath);
        configStore.storeDomains(AppConfig.DOMAINS);
    }


    public LinkedList<Domain> getUserConfig() {
        ConfigStore configStore = new ConfigStore();
        configStore.setThePath(this.filePath);
        return configStore.getDomains();
    }


    /**
     * Searches the given domains by query and type; needs setDomains, setQuery and setType first.
     */
    private void searchAllContent() {
        this.returnData = null;
        ConfigStore configStore = new ConfigStore();
        configStore.setThePath(this.filePath);
        this.returnData = configStore.retrieveMediaItemsSearch(this.domains, this.query, this.type);
    }


    /**
     * Leaves returnData null when no domains are configured, so the callback then gets null.
     */
    private void loadCategories() {
        this.returnData = null;
        if (AppConfig.DOMAINS != null) {
            ConfigStore configStore = new ConfigStore();
            configStore.setThePath(this.filePath);
            this.returnData = configStore.retrieveCategories(this.mediaItemType);
        }
    }


    /**
     * Needs mediaItemType, category and domains set before execute.
     */
    private void loadDataItems() {
        this.returnData = null;
        ConfigStore configStore = new ConfigStore();
        configStore.setThePath(this.filePath);
        this.returnData = configStore.retrieveMediaItems(this.mediaItemType, this.category, this.domains);
    }


    /**
     * Same inputs as loadDataItems, but asks the store for its small item form.
     */
    private void loadSmallDataItems() {
        this.returnData = null;
        ConfigStore configStore = new ConfigStore();
        configStore.setThePath(this.filePath);
        this.returnData = configStore.retrieveSmallMediaItems(this.mediaItemType, this.category, this.domains);
    }


    /**
     * Loads VOD detail (command 3) for the media item's id and returns it as a one-element list.
     * When the detail has no extension, or only blanks, the item's own extension is kept. On
     * failure returnData stays as doInBackground left it, so the callback gets null.
     */
    public void loadMediaItemStreamInfo() {
        try {
            MediaItem detail = MediaJsonParser.parseMediaItemDetail(getData(3, this.mediaItem.getId()));
            if (detail.getExtension() == null || detail.getExtension().trim().length() == 0) {
                detail.setExtension(this.mediaItem.getExtension());
            }
            this.returnData = new LinkedList();
            this.returnData.add(detail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads episodes for the series whose id was set by setId, which must parse as an integer, and
     * lets ConfigStore.grabWatchedFlags mark watched entries. Any failure, including a non-numeric
     * id, leaves returnData null.
     */
    public void retrieveSeriesInfo() {
        this.returnData = null;
        try {
            this.returnData = MediaJsonParser.parseSeriesInfo(getData(14, Integer.parseInt(this.id)), this.mediaItem);
            new ConfigStore().grabWatchedFlags(this.returnData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the local catalogue from every authenticated domain (isValidate and auth "1").
     * Stored categories are read before the wipe so their visibility flags can be copied to
     * freshly parsed ones. For each domain: VOD categories, VOD streams stored as type 2, series
     * categories, then series headers stored as type 4. A failure skips the rest of that domain
     * only; the callback receives every parsed category.
     */
    private void reloadData() {
        if (AppConfig.DOMAINS != null) {
            ConfigStore configStore = new ConfigStore();
            configStore.setThePath(this.filePath);
            configStore.recreateAllTables(true);
            LinkedList<MediaItem> storedCategories = configStore.retrieveCategoriesAll();
            configStore.wipeCategories();
            configStore.wipeMediaItems();
            int validCount = 0;
            for (Domain domain : AppConfig.DOMAINS) {
                if (domain.isValidate() && domain.getAuth() != null && domain.getAuth().equals("1")) {
                    validCount++;
                }
            }
            // six progress steps per authenticated domain
            int step = validCount > 0 ? 100 / (validCount * 6) : 0;
            LinkedList allCategories = new LinkedList();
            // Starts at one step, so the first report is step% rather than 0%.
            int progress = step;
            for (Domain domain2 : AppConfig.DOMAINS) {
                this.domain = domain2;
                try {
                    if (this.domain.isValidate() && this.domain.getAuth() != null && this.domain.getAuth().equals("1")) {
                        String data = getData(1, -1);
                        // updateStatus runs on this worker thread, not through publishProgress.
                        delegate.updateStatus(String.format("%s%%", progress));
                        progress += step;
                        this.returnData = MediaJsonParser.parseCategoryInfo(data);
                        allCategories.addAll(this.returnData);
                        delegate.updateStatus(String.format("%s%%", progress));
                        progress += step;
                        // Copies the saved visible flag only where both id and domain URL match;
                        // categories with no stored twin keep the parser's value.
                        for (MediaItem storedCategory : storedCategories) {
                            for (MediaItem parsedCategory : (LinkedList<MediaItem>) this.returnData) {
                                if (parsedCategory.getId() == storedCategory.getId() && this.domain.getUrl().equals(storedCategory.getDomain())) {
                                    parsedCategory.setVisible(storedCategory.isVisible());
                                    break;
                                }
                            }
                        }
                        configStore.storeCategories(this.returnData, this.domain);
                        delegate.updateStatus(String.format("%s%%", progress));
                        progress += step;
                        String data2 = getData(2, -1);
                        delegate.updateStatus(String.format("%s%%", progress));
                        progress += step;
                        LinkedList<MediaItem> mediaItems = MediaJsonParser.parseMediaHighLevelInfo(data2);
                        delegate.updateStatus(String.format("%s%%", progress));
                        progress += step;
                        configStore.storeMediaItems(mediaItems, this.domain, 2);
                        this.returnData = MediaJsonParser.parseCategoryInfo(getData(13, -1));
                        allCategories.addAll(this.returnData);
                        for (MediaItem storedCategory : storedCategories) {
                            for (MediaItem parsedCategory : (LinkedList<MediaItem>) this.returnData) {
                                if (parsedCategory.getId() == storedCategory.getId() && this.domain.getUrl().equals(storedCategory.getDomain())) {
                                    parsedCategory.setVisible(storedCategory.isVisible());
                                    break;
                                }
                            }
                        }
                        configStore.storeCategories(this.returnData, this.domain);
                        this.returnData = MediaJsonParser.parseSeriesHeaders(getData(12, -1));
                        configStore.storeMediaItems(this.returnData, this.domain, 4);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.gc();
            }
            // this.domain stays on the last configured domain after the loop.
            this.returnData = allCategories;
        }
    }


    @Override
    protected void onProgressUpdate(String... values) {
        // Shows the first progress value as a short toast on the UI thread.
        Toast.makeText(this.context, values[0], Toast.LENGTH_SHORT).show();
    }


    /**
     * Downloads the package at AppConfig.STRINGS_APKLOC into the app's external files directory
     * and returns the saved path, or null on any failure; that same value is the single element of
     * returnData. Percent progress goes to the delegate after every chunk of up to 1024 bytes.
     */
    public String replaceApp() {
        String absolutePath = this.context.getExternalFilesDir(null).getAbsolutePath();
        // An address containing "action=update" is saved as the text after its last "=" plus
        // ".apk", so "...action=update&v=app" gives "app.apk"; any other address keeps its last
        // path segment.
        String fileName = AppConfig.STRINGS_APKLOC.contains("action=update") ? String.format("%1$s.apk", AppConfig.STRINGS_APKLOC.substring(AppConfig.STRINGS_APKLOC.lastIndexOf("=") + 1)) : AppConfig.STRINGS_APKLOC.substring(AppConfig.STRINGS_APKLOC.lastIndexOf("/") + 1);
        if (!absolutePath.endsWith("/")) {
            absolutePath = absolutePath + "/";
        }
        absolutePath = absolutePath + fileName;
        try {
            URL url = new URL(AppConfig.STRINGS_APKLOC);
            URLConnection openConnection = url.openConnection();
            openConnection.connect();
            // The length comes from this connection while the bytes come from a second request
            // through url.openStream.
            int contentLength = openConnection.getContentLength();
            InputStream bufferedInputStream = new BufferedInputStream(url.openStream());
            OutputStream fileOutputStream = new FileOutputStream(absolutePath);
            byte[] buffer = new byte[1024];
            long total = 0;
            while (true) {
                int read = bufferedInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                total += read;
                // Example: length 2048 with 1024 bytes read gives 100 / 2048 * 1024 = 50, reported
                // as "50%".
                int percent = (int) (100.0f / contentLength * total);
                this.delegate.updateStatus(String.format("%s%%", percent));
                fileOutputStream.write(buffer, 0, read);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            bufferedInputStream.close();
        } catch (Exception e) {
            // A null path is how the callback learns the download failed.
            absolutePath = null;
            e.printStackTrace();
            Log.e("YourApp", "Well that didn't work out so well...");
            Log.e("YourApp", e.getMessage());
            delegate.updateStatus("Unable to complete upgrade.");
        }
        this.returnData = new LinkedList();
        this.returnData.add(absolutePath);
        return absolutePath;
    }


    /**
     * Needed by commands 3 and 14, and by getData when no domain is set.
     */
    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public MediaItem getMediaItem() {
        return this.mediaItem;
    }


    /**
     * Needed by command 5; for getData it skips the lookup through the media item.
     */
    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    public Domain getDomain() {
        return this.domain;
    }


    /**
     * Filter used by command 16.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }


    /**
     * Search text used by command 16.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return this.query;
    }


    /**
     * Supplies resources for getRemoteConfig, the files directory for replaceApp and the toast
     * context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }


    /**
     * Content type for commands 8, 9 and 15.
     */
    public void setMediaItemType(int mediaItemType) {
        this.mediaItemType = mediaItemType;
    }

    public int getMediaItemType() {
        return this.mediaItemType;
    }


    /**
     * Domain filter for commands 9, 15 and 16.
     */
    public void setDomains(LinkedList<String> domains) {
        this.domains = domains;
    }

    public LinkedList<String> getDomains() {
        return this.domains;
    }


    /**
     * Category for commands 9 and 15.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return this.category;
    }


    /**
     * Series id for command 14; must be a decimal integer.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }


    /**
     * Leaves dataCommand at 0, so execute does no work and calls no callback.
     */
    public PortalTask(Context context) {
        this.context = context;
    }

    public PortalTask() {

    }


    /**
     * Runs the selected job on the worker thread; returnData is cleared first so a failed job
     * leaves null. Command -1 must keep its order: remote settings first, then stored user fields
     * merged over them, then the result saved. Commands 4 and 11 recreate tables with true and
     * false, and unknown commands do nothing.
     */
    @Override
    protected String doInBackground(String... params) {
        this.returnData = null;
        switch (this.dataCommand) {
            case -1:
                getRemoteConfig();
                mergeDomains(getUserConfig());
                storeDomains();
                return null;
            case 3:
                loadMediaItemStreamInfo();
                return null;
            case 4:
                ConfigStore configStore = new ConfigStore();
                configStore.setThePath(this.filePath);
                configStore.recreateAllTables(true);
                return null;
            case 5:
                retrieveUser();
                return null;
            case 6:
                storeDomains();
                return null;
            case 7:
                reloadData();
                return null;
            case 8:
                loadCategories();
                return null;
            case 9:
                loadDataItems();
                return null;
            case 10:
                replaceApp();
                return null;
            case 11:
                ConfigStore configStore2 = new ConfigStore();
                configStore2.setThePath(this.filePath);
                configStore2.recreateAllTables(false);
                return null;
            case 14:
                retrieveSeriesInfo();
                return null;
            case 15:
                loadSmallDataItems();
                return null;
            case 16:
                searchAllContent();
                return null;
            default:
                return null;
        }
    }


    /**
     * Delivers on the UI thread: returnData for data commands, null for -1 and 11, an empty list
     * for 4, a list with one empty string for 5; command 6 and unknown commands call nothing.
     */
    @Override
    public void onPostExecute(String result) {
        LinkedList list;
        switch (this.dataCommand) {
            case -1:
                this.delegate.processFinish(null);
                return;
            case 3:
                this.delegate.processFinish(this.returnData);
                return;
            case 4:
                list = new LinkedList();
                this.delegate.processFinish(list);
                return;
            case 5:
                list = new LinkedList();
                list.add("");
                this.delegate.processFinish(list);
                return;
            case 6:
            default:
                return;
            case 7:
                this.delegate.processFinish(this.returnData);
                return;
            case 8:
                this.delegate.processFinish(this.returnData);
                return;
            case 9:
                this.delegate.processFinish(this.returnData);
                return;
            case 10:
                this.delegate.processFinish(this.returnData);
                return;
            case 11:
                this.delegate.processFinish(null);
                return;
            case 14:
                this.delegate.processFinish(this.returnData);
                return;
            case 15:
                this.delegate.processFinish(this.returnData);
                return;
            case 16:
                this.delegate.processFinish(this.returnData);
                return;
        }
    }
}
