// A stand-in for the shop's REST server: answers the app's calls with real logic over stubs/shop-data.json.
package com.torremex.www.gw.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Runs on a free port of 127.0.0.1. Customer calls need "Authorization: bearer <token>" from
 * Account/GetNewAccessToken, else 401. Business failures answer 200 with IsSucceeded false and Errors.
 */
public class ShopServer extends Dispatcher implements AutoCloseable {
    /** The stub customer's session token (also in the data file). */
    public static final String CUSTOMER_SESSION_TOKEN = "session-5d1c9e";
    private static final int PAGE = 4;
    private static final String[] ROWS = {"NewArraivalProducts", "SpecialOfferProducts", "DealOfTheWeekProducts",
            "BestSellerProducts", "SpecialProducts"};
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static final Gson GSON = new Gson();
    private final MockWebServer web = new MockWebServer();
    private final List<String> log = new ArrayList<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private JsonObject d, m, cust;
    private int generation, issued, sessionError, status;
    private boolean cardPaid, orderingOpen = true;

    public static ShopServer start() {
        ShopServer s = new ShopServer();
        try {
            s.web.setDispatcher(s);
            s.web.start(InetAddress.getLoopbackAddress(), 0);
            s.load(readData().replace("@/", s.baseUrl()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return s;
    }

    public String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + web.getPort() + "/";
    }

    @Override
    public void close() {
        try {
            web.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Test hook: the card payment stand-in answers paid (default: unpaid). */
    public synchronized void setCardPaymentPaid(boolean paid) {
        cardPaid = paid;
    }

    /** Test hook: inside or outside the ordering hours (default: inside). */
    public synchronized void setOrderingOpen(boolean open) {
        orderingOpen = open;
    }

    /** Test hook: every access token issued so far goes stale, so customer calls answer 401. */
    public synchronized void expireAccessTokens() {
        generation++;
    }

    /** Test hook: the customer's session ends with this code (2 unknown session, 7 device not active; 0 restores). */
    public synchronized void endSession(int errorCode) {
        sessionError = errorCode;
    }

    /** "METHOD path?query body" of every request received. */
    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    /** The live data (customer's addresses, orders, check-ins, ratings ...). */
    public synchronized JsonObject data() {
        return d;
    }

    private static String readData() throws IOException {
        return Files.readString(Paths.get("stubs/shop-data.json"));
    }

    private void load(String json) {
        d = JsonParser.parseString(json).getAsJsonObject();
        m = d.getAsJsonObject("Merchant");
        cust = d.getAsJsonObject("Customer");
        for (JsonObject c : find("Categories", c -> true)) {
            c.add("BackgroundImageUrl", c.get("ImageUrl"));
            c.addProperty("HasSubCategory", !find("Categories", x -> i(x, "ParentId") == i(c, "Id")).isEmpty());
        }
        for (JsonObject p : find("Products", p -> true)) {
            JsonObject price = new JsonObject(), image = new JsonObject(), c = one("Categories", i(p, "CategoryId"));
            price.add("Id", p.get("Id"));
            price.addProperty("Price", dbl(p, "Price"));
            price.addProperty("OfferPrice", dbl(p, "OfferPrice"));
            price.add("CurrancyDisplayName", m.get("Currency"));
            JsonArray prices = new JsonArray();
            prices.add(price);
            image.add("Url", p.get("ImageUrl"));
            JsonArray images = new JsonArray();
            images.add(image);
            p.add("ProductItemPrices", prices);
            p.add("ProductItemPriceModel", prices);
            p.add("ProductItemImageModel", images);
            p.addProperty("HasOptions", arr(p, "ProductItemOptions").size() > 0);
            if (!p.has("HasOnlineOrdering"))
                p.addProperty("HasOnlineOrdering", true);
            p.add("BrandId", c.get("BrandId"));
            p.add("BrandName", one("Brands", i(c, "BrandId")).get("Name"));
            p.addProperty("IncludedInTotalPriceLimitation", true);
            p.add("OrderTotalPriceLimitation", m.get("OrderTotalPriceLimitation"));
        }
        List<JsonElement> sliders = new ArrayList<>(arr(m, "Sliders").asList());
        for (JsonObject b : find("Brands", b -> true))
            sliders.addAll(arr(b, "HomeSliders").asList());
        for (JsonElement e : sliders) {
            JsonObject s = e.getAsJsonObject(), p = one("Products", i(s, "ProductItemId"));
            s.addProperty("HasProduct", p != null);
            if (p != null) {
                s.add("ProductName", p.get("Name"));
                s.add("CategoryId", p.get("CategoryId"));
                s.add("BrandId", p.get("BrandId"));
            }
        }
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest r) {
        String body = r.getBody().readUtf8();
        log.add(r.getMethod() + " " + r.getPath() + (body.isEmpty() ? "" : " " + body));
        HttpUrl u = r.getRequestUrl();
        String path = u.encodedPath().substring(1);
        if (path.startsWith("img/"))
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(PNG));
        status = 200;
        JsonObject o;
        try {
            o = answer(path, u, r.getHeader("Authorization"),
                    body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject());
        } catch (RuntimeException e) {
            status = 400;
            o = err(1, "Invalid request: " + e);
        }
        if (!o.has("IsSucceeded"))
            o.addProperty("IsSucceeded", true);
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(GSON.toJson(o));
    }

    private JsonObject answer(String path, HttpUrl u, String auth, JsonObject in) {
        if (path.matches("(Customer|Notification|Order|Loyalty|Payment)/.*|Branch/(CheckInUser|RateBranch)")
                && !path.equals("Customer/UpdateNotificationToken")) {
            Integer g = auth != null && auth.toLowerCase(Locale.ROOT).startsWith("bearer ") ? tokens.get(auth.substring(7)) : null;
            if (g == null || g != generation) {
                status = 401;
                return err(2, "Authorization has been denied for this request.");
            }
            if (sessionError != 0)
                return err(sessionError, "The session has ended.");
        }
        switch (path) {
            case "Account/GetNewAccessToken": {
                if (sessionError == 2 || !s(cust, "SessionToken").equals(q(u, "sessionToken"))) {
                    status = 401;
                    return err(2, "Unknown session.");
                }
                String t = "token-" + (++issued);
                tokens.put(t, generation);
                return data(t);
            }
            case "Customer/UpdateNotificationToken":
                d.addProperty("PlayerId", q(u, "playerId"));
                return data(q(u, "playerId"));
            case "Slider/GetSliderItems":
                return data(qi(u, "merchantId") == i(m, "Id") ? arr(m, "Sliders") : new JsonArray());
            case "Brand/GetMerchantBrands":
                return page(find("Brands", b -> q(u, "merchantId").equals(s(m, "Id"))), "BrandModel", u);
            case "Brand/GetBrandHomeData": {
                JsonObject b = one("Brands", qi(u, "brandId"));
                if (b == null)
                    return err(1, "Unknown brand.");
                JsonObject o = b.deepCopy();
                o.add("RootCategories", array(find("Categories", c -> i(c, "BrandId") == i(b, "Id") && i(c, "ParentId") == 0)));
                for (String row : ROWS) {
                    JsonArray ps = new JsonArray();
                    for (JsonElement id : arr(b.getAsJsonObject("Rows"), row))
                        ps.add(one("Products", id.getAsInt()));
                    JsonObject items = new JsonObject();
                    items.add("ProductItems", ps);
                    items.addProperty("TotalNumberofResult", ps.size());
                    o.add(row, items);
                }
                return o;
            }
            case "Category/GetBrandCategories":
                return page(find("Categories", c -> i(c, "BrandId") == qi(u, "brandId") && i(c, "ParentId") == 0), "CategoryModel", u);
            case "Category/GetSubCategories":
                return page(find("Categories", c -> i(c, "ParentId") == qi(u, "categoryId")), "CategoryModel", u);
            case "Product/GetCategoryProducts":
                return page(find("Products", p -> i(p, "CategoryId") == qi(u, "categoryId")), "ProductItems", u);
            case "Product/SearchForProduct": {
                String key = q(u, "searchKey").toLowerCase(Locale.ROOT);
                JsonObject b = one("Brands", qi(u, "brandId"));
                JsonObject o = page(find("Products", p -> b != null && i(p, "BrandId") == i(b, "Id")
                        && s(p, "Name").toLowerCase(Locale.ROOT).contains(key)), "ProductItems", u);
                if (b != null) {
                    o.add("BrandId", b.get("Id"));
                    o.add("BrandName", b.get("Name"));
                }
                return o;
            }
            case "Product/GetProductFullDetails": {
                JsonObject p = one("Products", qi(u, "productId"));
                if (p == null)
                    return err(1, "Unknown product.");
                JsonObject o = p.deepCopy();
                JsonArray related = new JsonArray();
                for (JsonElement id : arr(p, "Related"))
                    related.add(one("Products", id.getAsInt()));
                if (related.size() > 0)
                    o.add("RelatedProductModel", related);
                return o;
            }
            case "Product/GetProductAllData": {
                int type = qi(u, "productModuleType"), id = qi(u, "productModuleId");
                JsonObject p = type == 24 ? one("Products", id) : null;
                JsonObject c = type == 23 ? one("Categories", id) : p != null ? one("Categories", i(p, "CategoryId")) : null;
                JsonObject b = type == 22 ? one("Brands", id) : c != null ? one("Brands", i(c, "BrandId")) : null;
                if (b == null)
                    return err(1, "Unknown item.");
                JsonObject o = new JsonObject();
                o.add("BrandModel", b);
                o.add("CategoryModel", c);
                if (p != null) {
                    JsonObject item = p.deepCopy();
                    item.add("Url", p.get("ImageUrl"));
                    o.add("ProductItemModel", item);
                }
                return o;
            }
            case "Branch/GetMerchantBranches":
                return branches("AllBranches", qi(u, "merchantId") == i(m, "Id") ? arr(d, "Branches") : new JsonArray());
            case "Branch/GetBranchDetails": {
                JsonObject b = one("Branches", qi(u, "branchId"));
                return b == null ? err(1, "Unknown branch.") : data(b);
            }
            case "Branch/GetClosestBranches": {
                double lat = Double.parseDouble(q(u, "latitude")), lng = Double.parseDouble(q(u, "longitude"));
                List<JsonObject> near = new ArrayList<>();
                for (JsonObject b : find("Branches", b -> true)) {
                    JsonObject c = b.deepCopy();
                    c.addProperty("Distance", Math.round(meters(lat, lng, dbl(b, "Latitude"), dbl(b, "Longitude"))));
                    near.add(c);
                }
                near.sort(Comparator.comparingDouble(b -> dbl(b, "Distance")));
                JsonArray inRange = new JsonArray();
                near.stream().filter(b -> dbl(b, "Distance") <= dbl(m, "CheckInRange")).forEach(inRange::add);
                if (inRange.size() > 0)
                    return branches("WithinTheRangeBranches", inRange);
                if (!near.isEmpty() && dbl(near.get(0), "Distance") <= dbl(m, "NearRange"))
                    return branches("OutSideTheRangeBranch", near.get(0));
                return branches("AllBranches", array(near));
            }
            case "Branch/CheckInUser": {
                JsonObject b = one("Branches", qi(u, "branchId"));
                if (b == null)
                    return err(1, "Unknown branch.");
                JsonObject c = new JsonObject();
                c.add("BranchId", b.get("Id"));
                c.addProperty("Date", now());
                arr(cust, "CheckIns").add(c);
                cust.addProperty("Points", i(cust, "Points") + i(m, "CheckInPoints"));
                return new JsonObject();
            }
            case "Branch/RateBranch":
            case "Order/RateOrder": {
                boolean order = path.startsWith("Order");
                JsonObject t = order ? byId(cust, "Orders", i(in, "OrderId")) : one("Branches", i(in, "BranchId"));
                double rate = dbl(in, "RateValue");
                if (t == null || rate < 0 || rate > 5)
                    return err(1, "Invalid rating.");
                in.addProperty("Kind", order ? "Order" : "Branch");
                arr(cust, "Ratings").add(in);
                return data(s(t, "Id"));
            }
            case "Lookup/GetCitiesByCountryId": {
                JsonArray cities = array(find("Cities", c -> s(c, "CountryId").equals(q(u, "countryId"))));
                if (cities.size() == 0)
                    return err(1, "Unknown country.");
                JsonObject o = new JsonObject();
                o.add("CitiesList", cities);
                return o;
            }
            case "Lookup/GetDeliveryAreasByCityId": {
                JsonObject o = new JsonObject();
                o.add("AreasList", array(find("Areas", a -> i(a, "CityId") == qi(u, "cityId"))));
                return o;
            }
            case "Customer/GetCustomerAddresses": {
                JsonArray list = new JsonArray();
                for (JsonElement e : arr(cust, "Addresses")) {
                    JsonObject a = e.getAsJsonObject().deepCopy(), city = one("Cities", i(a, "CityId")), area = one("Areas", i(a, "AreaId"));
                    a.add("CityName", city == null ? null : city.get("Name"));
                    a.add("AreaName", area == null ? null : area.get("Name"));
                    list.add(a);
                }
                return data(list);
            }
            case "Customer/AddNewAddress":
            case "Customer/UpdateAddress": {
                boolean add = path.endsWith("AddNewAddress");
                JsonObject a = add ? new JsonObject() : byId(cust, "Addresses", i(in, "Id")), area = one("Areas", i(in, "AreaId"));
                if (a == null || s(in, "Name").isEmpty() || s(in, "Address").isEmpty() || area == null
                        || i(area, "CityId") != i(in, "CityId"))
                    return err(1, "Invalid address.");
                if (add) {
                    a.addProperty("Id", nextId(arr(cust, "Addresses")));
                    arr(cust, "Addresses").add(a);
                }
                for (String k : new String[]{"Name", "CityId", "AreaId", "BuildingNumber", "Latitude", "Longitude"})
                    a.add(k, in.get(k));
                a.add("Details", in.get("Address"));
                return data(s(a, "Id"));
            }
            case "Customer/DeleteCustomerAddress":
                return remove(arr(cust, "Addresses"), "Id", q(u, "addressId"), 1);
            case "Payment/DeleteCardPayment":
                return remove(arr(cust, "Cards"), "CardReferenceId", q(u, "cardReferenceId"), 36);
            case "Notification/GetUnreadNotificationNumber": {
                int unread = find(cust, "Notifications", n -> !n.get("IsRead").getAsBoolean()).size();
                JsonObject o = new JsonObject(), hours = new JsonObject();
                o.addProperty("Data", unread);
                hours.addProperty("CanOrder", orderingOpen);
                hours.add("FromDate", m.get("FromDate"));
                hours.add("ToDate", m.get("ToDate"));
                o.add("OrderPossibilityResult", hours);
                return o;
            }
            case "Notification/GetCustomerNotifications": {
                JsonObject o = data(arr(cust, "Notifications").deepCopy());
                for (JsonElement e : arr(cust, "Notifications"))
                    e.getAsJsonObject().addProperty("IsRead", true);
                return o;
            }
            case "Loyalty/GetCustomerPoints": {
                JsonObject p = new JsonObject();
                p.add("TotalPoints", cust.get("Points"));
                p.add("CustomerName", cust.get("Name"));
                return data(p);
            }
            case "Loyalty/GetRewards":
                return data(arr(d, "Rewards"));
            case "Order/GetCustomerOrders":
                return data(arr(cust, "Orders"));
            case "Order/GetOrderDetails": {
                JsonObject o = byId(cust, "Orders", qi(u, "orderId"));
                return o == null ? err(1, "Unknown order.") : data(o);
            }
            case "Order/AddOrder":
                return addOrder(in);
            case "Payment/PayOrder": {
                JsonObject o = byId(cust, "Orders", qi(u, "orderId"));
                String card = q(u, "cardReferenceId");
                if (o == null || !s(o, "Status").equals("AwaitingPayment"))
                    return err(1, "The order is not awaiting a payment.");
                if (card != null && find(cust, "Cards", c -> s(c, "CardReferenceId").equals(card)).isEmpty())
                    return err(29, "The card is not active.");
                if (!cardPaid)
                    return err(30, "The card payment was not completed.");
                o.addProperty("Status", "Paid");
                return data(s(o, "Id"));
            }
            default:
                status = 404;
                return err(3, "No such call: " + path);
        }
    }

    /** Totals from the data's prices (offer price where above 0, plus the chosen options) times the quantity. */
    private JsonObject addOrder(JsonObject in) {
        if (!orderingOpen)
            return err(37, "Orders are received from " + s(m, "FromDate") + " to " + s(m, "ToDate") + ".");
        JsonObject address = byId(cust, "Addresses", i(in, "AddressId"));
        int pay = i(in, "PaymentMethod");
        if (address == null || pay < 1 || pay > 2 || arr(in, "Items").size() == 0)
            return err(1, "Invalid order.");
        JsonArray lines = new JsonArray();
        double total = 0;
        for (JsonElement e : arr(in, "Items")) {
            JsonObject item = e.getAsJsonObject(), p = one("Products", i(item, "ItemId"));
            int quantity = i(item, "ItemQuantity");
            if (p == null || quantity < 1)
                return err(1, "Invalid item.");
            if (!p.get("HasOnlineOrdering").getAsBoolean())
                return err(21, s(p, "Name") + " is out of stock.");
            Set<Integer> chosen = new HashSet<>();
            for (JsonElement c : arr(item, "itemOptions"))
                chosen.add(i(c.getAsJsonObject(), "optionId"));
            double unit = dbl(p, "OfferPrice") > 0 ? dbl(p, "OfferPrice") : dbl(p, "Price");
            List<String> names = new ArrayList<>();
            for (JsonElement g : arr(p, "ProductItemOptions")) {
                int n = 0;
                for (JsonElement oe : arr(g.getAsJsonObject(), "OptionItems")) {
                    JsonObject option = oe.getAsJsonObject();
                    if (chosen.contains(i(option, "ProductOptionItemId"))) {
                        n++;
                        unit += dbl(option, "Price");
                        names.add(s(option, "Name"));
                    }
                }
                if (i(g.getAsJsonObject(), "OptionType") == 2 && n != 1)
                    return err(1, "Choose one " + s(g.getAsJsonObject(), "OptionLable") + ".");
            }
            if (names.size() != chosen.size())
                return err(1, "Invalid option.");
            JsonObject line = new JsonObject();
            line.add("ProductName", p.get("Name"));
            line.addProperty("Quantity", quantity);
            line.addProperty("Total", round(unit * quantity));
            line.addProperty("Options", String.join(", ", names));
            lines.add(line);
            total += unit * quantity;
        }
        total = round(total);
        if (total < dbl(m, "MinOrderAmount"))
            return err(15, "The minimum order amount is " + s(m, "MinOrderAmount") + " " + s(m, "Currency") + ".");
        int id = nextId(arr(cust, "Orders"));
        JsonObject o = new JsonObject();
        o.addProperty("Id", id);
        o.addProperty("OrderNumber", String.format(Locale.US, "GW-%04d", id));
        o.addProperty("CreationDate", now());
        o.addProperty("Total", total);
        o.addProperty("Status", pay == 1 ? "Pending" : "AwaitingPayment");
        o.addProperty("PaymentMethod", pay);
        o.add("AddressName", address.get("Name"));
        o.add("Lines", lines);
        JsonArray orders = new JsonArray();
        orders.add(o);
        orders.addAll(arr(cust, "Orders"));
        cust.add("Orders", orders);
        JsonObject a = new JsonObject();
        a.addProperty("OrderId", id);
        a.addProperty("Total", total);
        a.add("CustomerPaymentCardInfos", arr(cust, "Cards"));
        return a;
    }

    private JsonObject page(List<JsonObject> all, String key, HttpUrl u) {
        int from = Math.min(all.size(), (Math.max(1, qi(u, "pageNumber")) - 1) * PAGE);
        JsonObject o = new JsonObject();
        o.add(key, array(all.subList(from, Math.min(all.size(), from + PAGE))));
        o.addProperty("TotalNumberofResult", all.size());
        return o;
    }

    private JsonObject remove(JsonArray list, String key, String value, int code) {
        for (JsonElement e : list)
            if (s(e.getAsJsonObject(), key).equals(value)) {
                list.remove(e);
                return data(value);
            }
        return err(code, "Not found: " + value);
    }

    private static JsonObject branches(String key, JsonElement value) {
        JsonObject b = new JsonObject(), o = new JsonObject();
        b.add(key, value);
        o.add("Branches", b);
        return o;
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double h = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private List<JsonObject> find(String key, Predicate<JsonObject> test) {
        return find(d, key, test);
    }

    private static List<JsonObject> find(JsonObject owner, String key, Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(owner, key))
            if (test.test(e.getAsJsonObject()))
                list.add(e.getAsJsonObject());
        return list;
    }

    private JsonObject one(String key, int id) {
        return byId(d, key, id);
    }

    private static JsonObject byId(JsonObject owner, String key, int id) {
        for (JsonElement e : arr(owner, key))
            if (i(e.getAsJsonObject(), "Id") == id)
                return e.getAsJsonObject();
        return null;
    }

    private static int nextId(JsonArray list) {
        int max = 0;
        for (JsonElement e : list)
            max = Math.max(max, i(e.getAsJsonObject(), "Id"));
        return max + 1;
    }

    private static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray())
            o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    private static boolean has(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull();
    }

    private static int i(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsInt() : 0;
    }

    private static double dbl(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsDouble() : 0;
    }

    private static String s(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsString() : "";
    }

    private static String q(HttpUrl u, String name) {
        return u.queryParameter(name);
    }

    private static int qi(HttpUrl u, String name) {
        return Integer.parseInt(q(u, name));
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    private static JsonObject data(String value) {
        JsonObject o = new JsonObject();
        o.addProperty("Data", value);
        return o;
    }

    private static JsonObject data(JsonElement value) {
        JsonObject o = new JsonObject();
        o.add("Data", value);
        return o;
    }

    private static JsonObject err(int code, String message) {
        JsonObject e = new JsonObject(), o = new JsonObject();
        e.addProperty("ErrorCode", code);
        e.addProperty("ErrorMessage", message);
        JsonArray errors = new JsonArray();
        errors.add(e);
        o.addProperty("IsSucceeded", false);
        o.add("Errors", errors);
        return o;
    }
}
