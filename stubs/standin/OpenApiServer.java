/*
 * Stand-in for the store's Open API server, which can't be had here: a small HTTPS server on
 * 127.0.0.1 that answers the SamsungProtocol requests this version sends (countrySearchEx,
 * featuredProductList2Notc, promotionBannerListEx2Notc, widgetClickLog) from the data file beside
 * it, and serves the icon and banner URLs it hands out as plain one-colour PNG images. Any other
 * request is answered with returnCode 1 and an errorCode. Its certificate is for 127.0.0.1 (made by
 * the build, path in the standin.keystore property); runs trust it through javax.net.ssl.trustStore.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OpenApiServer {

    public static final String DATA_FILE = "stubs/standin/store-data.txt";
    private static final String ERROR_UNKNOWN_REQUEST = "1001";
    private static final String ERROR_UNKNOWN_COUNTRY = "2001";

    private final HttpsServer mServer;
    private final List<String[]> mCountries = new ArrayList<>();
    private final List<String[]> mApps = new ArrayList<>();
    private final List<String[]> mBanners = new ArrayList<>();
    private final List<String> mClickLogs = Collections.synchronizedList(new ArrayList<>());
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<>());

    public OpenApiServer() throws Exception {
        for (String line : Files.readAllLines(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] fields = line.split("\\|", -1);
            String[] row = java.util.Arrays.copyOfRange(fields, 1, fields.length);
            if ("country".equals(fields[0])) mCountries.add(row);
            else if ("app".equals(fields[0])) mApps.add(row);
            else if ("banner".equals(fields[0])) mBanners.add(row);
        }
        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The address of the country lookup, which the program takes as OPEN_API_BASE_URL. */
    public String baseUrl() {
        return "https://127.0.0.1:" + mServer.getAddress().getPort() + "/ods.as";
    }

    /** The logList of every widgetClickLog received, oldest first. */
    public List<String> clickLogs() {
        return new ArrayList<>(mClickLogs);
    }

    /** Every request received, oldest first: a POST by its protocol name, a GET by its path. */
    public List<String> requests() {
        return new ArrayList<>(mRequests);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange _exchange) throws IOException {
        byte[] body;
        String type = "text/xml; charset=UTF-8";
        int status = 200;
        String path = _exchange.getRequestURI().getPath();
        try {
            if ("GET".equals(_exchange.getRequestMethod()) && path.startsWith("/img/")) {
                mRequests.add(path);
                body = placeholderPng(path);
                type = "image/png";
            } else if ("POST".equals(_exchange.getRequestMethod()) && path.endsWith("/ods.as")) {
                body = answer(path, _exchange.getRequestBody().readAllBytes()).getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        _exchange.getResponseHeaders().set("Content-Type", type);
        _exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = _exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String _path, byte[] _request) throws Exception {
        Element request = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(_request)).getElementsByTagName("request").item(0);
        String name = request.getAttribute("name");
        String id = request.getAttribute("id");
        Map<String, String> params = new HashMap<>();
        NodeList paramNodes = request.getElementsByTagName("param");
        for (int i = 0; i < paramNodes.getLength(); i++) {
            Element param = (Element) paramNodes.item(i);
            params.put(param.getAttribute("name"), param.getTextContent().trim());
        }
        mRequests.add(name);

        // the country URL names the country: https://127.0.0.1:port/<countryCode>/ods.as
        String[] country = mCountries.get(0);
        for (String[] c : mCountries) {
            if (_path.equals("/" + c[1] + "/ods.as")) country = c;
        }

        if ("countrySearchEx".equals(name)) {
            String mcc = params.get("latestCountryCode");
            String[] found = mcc == null ? mCountries.get(0) : null;
            for (String[] c : mCountries) {
                if (c[0].equals(mcc)) found = c;
            }
            if (found == null) return error(name, id, ERROR_UNKNOWN_COUNTRY, "No country for MCC " + mcc);
            return response(name, id, 1, 1, 1, countryItem(found));
        }
        if (!country[10].isEmpty() && !"widgetClickLog".equals(name)) {
            return error(name, id, country[10], "The store is closed in " + country[2]);
        }
        if ("featuredProductList2Notc".equals(name)) {
            String contentType = params.getOrDefault("contentType", "all");
            List<String[]> apps = new ArrayList<>();
            for (String[] app : mApps) {
                if ("all".equals(contentType) || app[4].equals(contentType)) apps.add(app);
            }
            int start = Math.max(1, Integer.parseInt(params.getOrDefault("startNum", "1")));
            int end = Math.min(apps.size(), Integer.parseInt(params.getOrDefault("endNum", "15")));
            StringBuilder items = new StringBuilder();
            for (int i = start; i <= end; i++) {
                items.append(appItem(i, apps.get(i - 1), country));
            }
            return response(name, id, apps.size(), start, end, items.toString());
        }
        if ("promotionBannerListEx2Notc".equals(name)) {
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < mBanners.size(); i++) {
                items.append(bannerItem(i + 1, mBanners.get(i)));
            }
            return response(name, id, mBanners.size(), 1, mBanners.size(), items.toString());
        }
        if ("widgetClickLog".equals(name)) {
            mClickLogs.add(params.get("logList"));
            System.out.println("[stand-in] widgetClickLog imei=" + params.get("imei") + " logList=" + params.get("logList"));
            return response(name, id, 0, 0, 0, "");
        }
        return error(name, id, ERROR_UNKNOWN_REQUEST, "Unknown request " + name);
    }

    private String countryItem(String[] _c) {
        String url = baseUrl().replace("/ods.as", "/" + _c[1] + "/ods.as");
        return list(1, "countryURL", url, "MCC", _c[0], "countryCode", _c[1], "description", _c[2],
                "currencyUnitPrecedes", _c[5], "currencyUnitHasPenny", _c[6], "currencyUnitDivision", _c[7],
                "freeStoreClsf", _c[8], "webWidgetClsf", _c[9], "freetabClsf", _c[8], "offset", "0", "snsVal", "0");
    }

    // app: productID|productName|categoryID|categoryName|contentType|price|averageRating|GUID|version
    private String appItem(int _num, String[] _a, String[] _country) {
        double price = Double.parseDouble(_a[5]) * Double.parseDouble(_country[4]);
        String priceText = "1".equals(_country[6]) ? String.format(Locale.ROOT, "%.2f", price)
                : String.valueOf(Math.round(price));
        String host = baseUrl().replace("/ods.as", "");
        return list(_num, "productID", _a[0], "productName", _a[1], "categoryID", _a[2], "categoryName", _a[3],
                "productImgUrl", host + "/img/app/" + _a[0] + ".png", "currencyUnit", _country[3],
                "price", priceText, "discountPrice", priceText, "discountFlag", "N", "averageRating", _a[6],
                "date", "2026-11-01", "contentType", _a[4], "GUID", _a[7], "version", _a[8],
                "versionCode", _a[8].replace(".", ""), "installSize", String.valueOf(1000000 + _a[1].length() * 250000),
                "realContentSize", String.valueOf(900000 + _a[1].length() * 250000));
    }

    // banner: bannerType|bannerTitle|target (type 0: the app's GUID, 1: a product set ID, 2: a link)
    private String bannerItem(int _num, String[] _b) {
        String host = baseUrl().replace("/ods.as", "");
        return list(_num, "bannerProductID", "1".equals(_b[0]) ? _b[2] : "", "bannerImgURL",
                host + "/img/banner/" + _num + ".png", "bannerType", _b[0], "bannerTitle", _b[1],
                "bannerPos", String.valueOf(_num), "bannerLinkURL", "2".equals(_b[0]) ? _b[2] : "",
                "appID", "0".equals(_b[0]) ? _b[2] : "");
    }

    private static String list(int _num, String... _nameValues) {
        StringBuilder item = new StringBuilder("<list numValue=\"" + _num + "\">\n");
        for (int i = 0; i < _nameValues.length; i += 2) {
            item.append("<value name=\"").append(_nameValues[i]).append("\">")
                    .append(_nameValues[i + 1]).append("</value>\n");
        }
        return item.append("</list>\n").toString();
    }

    private static String response(String _name, String _id, int _total, int _start, int _end, String _items) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
                + "<SamsungProtocol networkType=\"0\" version=\"4.0\" lang=\"en\">\n"
                + "<response id=\"" + _id + "\" name=\"" + _name + "\" returnCode=\"0\" startNum=\"" + _start
                + "\" endNum=\"" + _end + "\" totalCount=\"" + _total + "\" transactionId=\"0\">\n"
                + _items + "</response>\n</SamsungProtocol>";
    }

    private static String error(String _name, String _id, String _code, String _text) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
                + "<SamsungProtocol networkType=\"0\" version=\"4.0\" lang=\"en\">\n"
                + "<response id=\"" + _id + "\" name=\"" + _name + "\" returnCode=\"1\" transactionId=\"0\">\n"
                + "<errorInfo><errorString errorCode=\"" + _code + "\">" + _text + "</errorString></errorInfo>\n"
                + "</response>\n</SamsungProtocol>";
    }

    /** One colour, taken from the path, filling an icon (48x48) or a banner (116x56). */
    private static byte[] placeholderPng(String _path) throws IOException {
        boolean banner = _path.startsWith("/img/banner/");
        int width = banner ? 116 : 48;
        int height = banner ? 56 : 48;
        int rgb = _path.hashCode() & 0x7f7f7f | 0x404040;
        byte[] raw = new byte[(width * 3 + 1) * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = y * (width * 3 + 1) + 1 + x * 3;
                raw[p] = (byte) (rgb >> 16);
                raw[p + 1] = (byte) (rgb >> 8);
                raw[p + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        pngChunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] {8, 2, 0, 0, 0}).array());
        pngChunk(png, "IDAT", compressed.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream _png, String _type, byte[] _data) throws IOException {
        byte[] type = _type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(type);
        crc.update(_data);
        _png.write(ByteBuffer.allocate(4).putInt(_data.length).array());
        _png.write(type);
        _png.write(_data);
        _png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
