/*
 * Holds one portal account as plain fields and carries it between Android components as a
 * Parcelable. A Domain is first built with the name, url and m3u8 from the remote settings, then
 * setFieldsFromDB copies in everything the user stored, so both sources end up on one object.
 * getURLAndPort turns the stored returnedURL, protocol and port fields into the base address that
 * stream links start with. The Parcel constructor and writeToParcel must keep the same field
 * order, because a Parcel is read back strictly in the order it was written.
 */
package app.iptv.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One portal account: the name and url from the remote settings, the user's credentials and
 * selection, and what the portal's user_info and server_info answers report.
 */
public class Domain implements Parcelable {

    /**
     * Parcelable needs this static CREATOR; createFromParcel hands the Parcel to the protected
     * constructor, and newArray only allocates an empty array of the requested size.
     */
    public static final Creator<Domain> CREATOR = new Creator<Domain>() {
        public Domain createFromParcel(Parcel in) {
            return new Domain(in);
        }

        public Domain[] newArray(int size) {
            return new Domain[size];
        }
    };
    private String name;
    private String url;
    private String m3u8;
    private String userName;
    private String password;
    private String auth;
    /**
     * Counts, dates and ports are all kept as text, so getURLAndPort inserts port or httpsPort
     * exactly as stored, with no range check or number conversion.
     */
    private String maxConnections;
    private String expDate;
    private String status;
    private String activeConnections;
    private String allowedOutputFormats;
    private String returnedURL;
    private String port;
    private String httpsPort;
    private String protocol;
    private String rtmpPort;
    /** Selected for use on the logon screen. */
    private boolean validate = false;

    public Domain() {
    }

    /**
     * Reads sixteen strings and then one int, in exactly the order writeToParcel writes them; a
     * field added or moved in one method must be added or moved at the same position in the other,
     * or every later field is read into the wrong slot.
     */
    protected Domain(Parcel in) {
        this.name = in.readString();
        this.url = in.readString();
        this.m3u8 = in.readString();
        this.userName = in.readString();
        this.password = in.readString();
        this.auth = in.readString();
        this.maxConnections = in.readString();
        this.expDate = in.readString();
        this.status = in.readString();
        this.activeConnections = in.readString();
        this.allowedOutputFormats = in.readString();
        this.returnedURL = in.readString();
        this.port = in.readString();
        this.httpsPort = in.readString();
        this.protocol = in.readString();
        this.rtmpPort = in.readString();
        // The flag travels as an int because it is written with writeInt; only the value 1 reads
        // back as true.
        this.validate = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.url);
        dest.writeString(this.m3u8);
        dest.writeString(this.userName);
        dest.writeString(this.password);
        dest.writeString(this.auth);
        dest.writeString(this.maxConnections);
        dest.writeString(this.expDate);
        dest.writeString(this.status);
        dest.writeString(this.activeConnections);
        dest.writeString(this.allowedOutputFormats);
        dest.writeString(this.returnedURL);
        dest.writeString(this.port);
        dest.writeString(this.httpsPort);
        dest.writeString(this.protocol);
        dest.writeString(this.rtmpPort);
        // 1 stands for true and 0 for false, which the constructor's "== 1" test undoes.
        dest.writeInt(this.validate ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Takes the values the user stored: credentials, selection, and the verified account's
     * user_info and server_info, so a verified domain stays usable after a restart.
     */
    public void setFieldsFromDB(Domain stored) {
        // name, url and m3u8 are left alone, so the remote settings keep the final say on those,
        // while every other field is overwritten, with null too when the stored object has null
        // there.
        this.userName = stored.userName;
        this.password = stored.password;
        this.auth = stored.auth;
        this.maxConnections = stored.maxConnections;
        this.expDate = stored.expDate;
        this.status = stored.status;
        this.activeConnections = stored.activeConnections;
        this.allowedOutputFormats = stored.allowedOutputFormats;
        this.returnedURL = stored.returnedURL;
        this.port = stored.port;
        this.httpsPort = stored.httpsPort;
        this.protocol = stored.protocol;
        this.rtmpPort = stored.rtmpPort;
        this.validate = stored.validate;
    }

    /** The stream base, e.g. "http://host:8080"; callers append "/movie/..." or "/series/...". */
    public String getURLAndPort() {
        if ("http".equalsIgnoreCase(this.protocol)) {
            return String.format("http://%1$s:%2$s", this.returnedURL, this.port);
        }
        // Uses httpsPort instead of port; a null returnedURL or httpsPort is formatted as the text
        // "null", not skipped.
        return String.format("https://%1$s:%2$s", this.returnedURL, this.httpsPort);
    }

    public boolean isValidate() {
        return this.validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getM3u8() {
        return this.m3u8;
    }

    public void setM3u8(String m3u8) {
        this.m3u8 = m3u8;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAuth() {
        return this.auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getMaxConnections() {
        return this.maxConnections;
    }

    public void setMaxConnections(String maxConnections) {
        this.maxConnections = maxConnections;
    }

    public String getExpDate() {
        return this.expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getActiveConnections() {
        return this.activeConnections;
    }

    public void setActiveConnections(String activeConnections) {
        this.activeConnections = activeConnections;
    }

    public String getAllowedOutputFormats() {
        return this.allowedOutputFormats;
    }

    public void setAllowedOutputFormats(String allowedOutputFormats) {
        this.allowedOutputFormats = allowedOutputFormats;
    }

    public String getReturnedURL() {
        return this.returnedURL;
    }

    public void setReturnedURL(String returnedURL) {
        this.returnedURL = returnedURL;
    }

    public String getPort() {
        return this.port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getHttpsPort() {
        return this.httpsPort;
    }

    public void setHttpsPort(String httpsPort) {
        this.httpsPort = httpsPort;
    }

    public String getProtocol() {
        return this.protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getRtmpPort() {
        return this.rtmpPort;
    }

    public void setRtmpPort(String rtmpPort) {
        this.rtmpPort = rtmpPort;
    }
}
