package com.ralsavo.findgoods.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.ralsavo.findgoods.util.MyHash;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the app's HTTP server, which can't be had here. It listens on 127.0.0.1:20000,
 * keeps its state in memory, loads it from a seed file (stubs/seed.json unless a path is given)
 * and computes every answer from that state and the request. SMS codes are printed on the console
 * in place of an SMS gateway. Run it by hand with {@link #main}.
 */
public class StandInServer implements HttpHandler {

	public static final int PORT = 20000;
	private static final String WAIT = "等待接单";
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";
	private static StandInServer running;

	private final HttpServer http;
	private final String seedPath;
	private final File uploadDir;
	private final Random random = new Random();
	private JSONArray owners, shippers, goods;
	private JSONObject homePictures;
	private final Map<String, String> regCodes = new HashMap<String, String>();
	private final Map<String, String> resetCodes = new HashMap<String, String>();
	private final Map<String, File> files = new HashMap<String, File>();

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? args[0] : "stubs/seed.json");
		System.out.println("Stand-in server listening on 127.0.0.1:" + PORT);
	}

	/** Starts the server once, or reloads the seed of the one already running. */
	public static synchronized StandInServer start(String seedPath) throws IOException {
		if (running == null) {
			running = new StandInServer(seedPath);
		} else {
			running.reset();
		}
		return running;
	}

	private StandInServer(String seedPath) throws IOException {
		this.seedPath = seedPath;
		uploadDir = Files.createTempDirectory("uploads").toFile();
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		http.createContext("/", this);
		http.start();
	}

	/** Loads the seed again, dropping every change and upload. */
	public synchronized void reset() throws IOException {
		JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(new File(seedPath).toPath()), StandardCharsets.UTF_8));
		owners = seed.getJSONArray("owners");
		shippers = seed.getJSONArray("shippers");
		goods = seed.getJSONArray("goods");
		homePictures = seed.getJSONObject("homePictures");
		regCodes.clear();
		resetCodes.clear();
		files.clear();
		File[] pictures = new File(new File(seedPath).getParentFile(), "pictures").listFiles();
		for (File f : pictures) {
			files.put(f.getName(), f);
		}
		datesFromToday(seed);
	}

	/** The SMS code last sent to this phone, for registering or for a password reset. */
	public synchronized String lastCode(String phone) {
		return regCodes.containsKey(phone) ? regCodes.get(phone) : resetCodes.get(phone);
	}

	/** What the server holds under this field of the owner with this phone. */
	public synchronized Object ownerValue(String phone, String field) {
		return find(owners, "telephone", phone).get(field);
	}

	/** Seed times are days from today; they become "yyyy-MM-dd HH:mm:ss". */
	private void datesFromToday(Object node) {
		if (node instanceof JSONArray) {
			for (Object o : (JSONArray) node) {
				datesFromToday(o);
			}
		} else if (node instanceof JSONObject) {
			JSONObject obj = (JSONObject) node;
			for (Map.Entry<String, Object> e : obj.entrySet()) {
				if (e.getKey().toLowerCase().endsWith("time") && e.getValue() instanceof Number) {
					Calendar c = Calendar.getInstance();
					c.add(Calendar.DAY_OF_MONTH, ((Number) e.getValue()).intValue());
					e.setValue(new SimpleDateFormat(TIME).format(c.getTime()));
				} else {
					datesFromToday(e.getValue());
				}
			}
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
			Map<String, byte[]> uploads = new HashMap<String, byte[]>();
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(body, type.substring(type.indexOf("boundary=") + 9), q, uploads);
			} else if (body.length > 0) {
				q.putAll(parse(new String(body, StandardCharsets.UTF_8)));
			}
			if (path.startsWith("/files/")) {
				File f = files.get(path.substring(7));
				send(ex, f == null ? 404 : 200, f == null ? new byte[0] : Files.readAllBytes(f.toPath()), "image/png");
				return;
			}
			Object reply;
			synchronized (this) {
				reply = answer(path, q, uploads,
						"http://" + ex.getRequestHeaders().getFirst("Host") + "/files/");
			}
			if (reply == null) {
				send(ex, 404, new byte[0], "text/plain");
			} else {
				send(ex, 200, JSON.toJSONString(reply,
						SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8), "application/json");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, new byte[0], "text/plain");
		}
	}

	private Object answer(String path, Map<String, String> q, Map<String, byte[]> uploads, String base) throws IOException {
		String call = path.substring(path.lastIndexOf('/') + 1);
		String phone = q.containsKey("telePhone") ? q.get("telePhone") : q.get("telephone");
		JSONObject owner = find(owners, "telephone", phone);
		boolean keyOk = owner != null && owner.getString("key").equals(q.get("key"));
		JSONObject byKey = find(owners, "key", q.get("key"));
		switch (call) {
		case "GetCarOwnerRegByPhone":
			return result(owner == null, owner == null ? "可以注册" : "该手机号已经注册");
		case "SendMessages":
			if (phone == null || !phone.matches("1\\d{10}")) {
				return result(false, "请输入正确的手机号码");
			}
			if (path.startsWith("/UserSet/")) {
				if (owner == null) {
					return result(false, "该手机号未注册");
				}
				resetCodes.put(phone, code(phone));
			} else {
				regCodes.put(phone, code(phone));
			}
			return result(true, "验证码已发送");
		case "InsertCarOwnerReg":
			if (owner != null) {
				return result(false, "该手机号已经注册");
			}
			if (q.get("content") == null || !q.get("content").equals(regCodes.get(phone))) {
				return result(false, "验证码错误");
			}
			regCodes.remove(phone);
			owner = new JSONObject(new LinkedHashMap<String, Object>());
			owner.put("telephone", phone);
			owner.put("password", q.get("password"));
			owner.put("key", "k" + Long.toHexString(random.nextLong()));
			owner.put("ExamineState", false);
			owner.put("declared", new JSONArray());
			owner.put("cities", new JSONArray());
			owner.put("scores", new JSONArray());
			owners.add(owner);
			return result(true, "注册成功");
		case "CarOwenrLogin":
			if (owner == null || !owner.getString("password").equals(q.get("password"))) {
				return result(false, "手机号或密码错误");
			}
			return result(true, owner.getString("key"));
		case "GetLogCarOwner":
			return result(keyOk, keyOk ? "已登录" : "未登录");
		case "PerfectInfo":
			if (owner == null) {
				return result(false, "该手机号未注册");
			}
			owner.put("Name", q.get("Name"));
			owner.put("DriveNo", q.get("DriveNo"));
			declare(owner, q);
			return result(true, "完善信息成功");
		case "GetCarOwnerByPhone":
			if (!keyOk) {
				return result(false, "未登录");
			}
			JSONObject info = result(true, null);
			info.put("name", owner.getString("Name"));
			info.put("Head", url(base, owner.getString("Head")));
			info.put("ExamineState", owner.getBooleanValue("ExamineState"));
			return info;
		case "ModifyPosition":
			if (owner == null) {
				return result(false, "该手机号未注册");
			}
			owner.put("longitude", Double.valueOf(q.get("longitude")));
			owner.put("latitude", Double.valueOf(q.get("latitude")));
			owner.put("position", q.get("position"));
			return result(true, "修改位置成功");
		case "GetCarState":
			JSONObject state = result(keyOk, null);
			state.put("state", keyOk && owner.getBooleanValue("ExamineState"));
			return state;
		case "GetModify":
			if (owner == null) {
				return result(false, "该手机号未注册");
			}
			if (q.get("name") != null) {
				owner.put("Name", q.get("name"));
			}
			if (uploads.containsKey("head")) {
				owner.put("Head", store(uploads.get("head")));
			}
			return result(true, "修改信息成功");
		case "UploadCarPhoto":
			return upload(owner, uploads.get("p"));
		case "VehicleInsert":
			if (owner == null) {
				return result(false, "该手机号未注册");
			}
			JSONObject vehicle = vehicle(owner);
			vehicle.put("carLong", q.get("carLong"));
			vehicle.put("withcarPhone", q.get("withCarPhone"));
			vehicle.put("carModel", q.get("carMobiles"));
			vehicle.put("load", q.get("load"));
			JSONArray cities = owner.getJSONArray("cities");
			for (int i = 1; i <= 3 && q.get("city" + i) != null; i++) {
				if (!cities.contains(q.get("city" + i))) {
					cities.add(q.get("city" + i));
				}
			}
			return result(true, "添加车辆信息成功");
		case "QueryVehicleByCarPhone":
			return keyOk ? car(owner, base) : result(false, "未登录");
		case "UpdVehicle":
			return updVehicle(owner, keyOk, q);
		case "GetCommCityByCarOwnerRegID":
			JSONObject city = result(keyOk, null);
			city.put("city", keyOk ? owner.getJSONArray("cities") : new JSONArray());
			return city;
		case "InsertCommCity":
			if (!keyOk) {
				return result(false, "未登录");
			}
			cities = owner.getJSONArray("cities");
			if (cities.contains(q.get("city")) || cities.size() >= 5) {
				return result(false, "不能添加该城市");
			}
			cities.add(q.get("city"));
			return result(true, "添加成功");
		case "DelCommCity":
			return keyOk ? result(owner.getJSONArray("cities").remove(q.get("city")), null) : result(false, "未登录");
		case "GetOrderListBySearch":
			if (byKey == null) {
				return result(false, "未登录");
			}
			List<JSONObject> open = new ArrayList<JSONObject>();
			for (JSONObject g : all(goods)) {
				if (WAIT.equals(g.getString("State")) && contains(g, "StartAddress", q) && contains(g, "EndAddress", q)) {
					open.add(g);
				}
			}
			String order = "1".equals(q.get("Screening")) ? "ShipmentsTime" : "ReleaseTime";
			open.sort(Comparator.comparing((JSONObject g) -> g.getString(order)));
			if (!"1".equals(q.get("Screening"))) {
				java.util.Collections.reverse(open);
			}
			return goodsOut(page(open, q), base);
		case "GetShipmentTrendsWeb":
			if (byKey == null) {
				return result(false, "未登录");
			}
			List<JSONObject> shipped = new ArrayList<JSONObject>();
			for (JSONObject g : all(goods)) {
				if (String.valueOf(g.getIntValue("UserId")).equals(q.get("id")) && within(g.getString("ReleaseTime"), q)) {
					shipped.add(g);
				}
			}
			return perCity(shipped);
		case "ModifyState":
			JSONObject target = find(goods, "Id", q.get("id"));
			if (!keyOk || target == null) {
				return result(false, "修改失败");
			}
			target.put("State", q.get("state"));
			return result(true, "修改成功");
		case "GetOrderByCarOwnerReg":
		case "GetOrderByCarPhone":
			if (!keyOk) {
				return result(false, "未登录");
			}
			boolean finished = call.equals("GetOrderByCarOwnerReg");
			List<JSONObject> orders = new ArrayList<JSONObject>();
			for (JSONObject g : all(goods)) {
				String done = g.getString("ActualArriveTime");
				if (g.getJSONArray("grabbedBy").contains(phone) && (done != null) == finished
						&& (!finished || within(done, q))) {
					orders.add(g);
				}
			}
			String by = finished ? "ActualArriveTime" : "PlaceOrderTime";
			orders.sort(Comparator.comparing((JSONObject g) -> g.getString(by)).reversed());
			return "true".equals(q.get("Statistics")) ? perCity(orders) : goodsOut(page(orders, q), base);
		case "MapFindcar":
			if (byKey == null) {
				return result(false, "未登录");
			}
			double lat1 = Double.parseDouble(q.get("latitude")), lat2 = Double.parseDouble(q.get("latitude2"));
			double lng1 = Double.parseDouble(q.get("longitude")), lng2 = Double.parseDouble(q.get("longitude2"));
			List<JSONObject> inside = new ArrayList<JSONObject>();
			for (JSONObject g : all(goods)) {
				double lat = g.getDoubleValue("Latitude"), lng = g.getDoubleValue("Longitude");
				if (WAIT.equals(g.getString("State")) && lat >= Math.min(lat1, lat2) && lat <= Math.max(lat1, lat2)
						&& lng >= Math.min(lng1, lng2) && lng <= Math.max(lng1, lng2)) {
					inside.add(g);
				}
			}
			return goodsOut(inside, base);
		case "GetCarScore":
			if (!keyOk) {
				return result(false, "未登录");
			}
			List<JSONObject> scores = all(owner.getJSONArray("scores"));
			int total = 0;
			for (JSONObject s : scores) {
				total += s.getIntValue("Score");
			}
			scores.sort(Comparator.comparing((JSONObject s) -> s.getString("Datetime")).reversed());
			q.put("pageIndex", q.get("pageindex"));
			JSONObject score = new JSONObject(new LinkedHashMap<String, Object>());
			score.put("ScoreTotal", total);
			score.put("ScoresList", page(scores, q));
			return score;
		case "InsertOwnerGrabSingle":
			target = find(goods, "Id", q.get("orderid"));
			if (owner == null || target == null) {
				return result(false, "抢单失败！");
			}
			if (target.getJSONArray("grabbedBy").contains(phone)) {
				return result(false, "您已经抢过该订单了");
			}
			target.getJSONArray("grabbedBy").add(phone);
			target.put("PlaceOrderTime", new SimpleDateFormat(TIME).format(new Date()));
			return result(true, "抢单成功");
		case "orderstate":
			target = find(goods, "Id", q.get("orderid"));
			return result(target != null && !target.getJSONArray("grabbedBy").contains(phone), null);
		case "GetApp":
			JSONArray urls = new JSONArray();
			JSONArray names = homePictures.getJSONArray(q.get("state"));
			for (int i = 0; names != null && i < names.size(); i++) {
				urls.add(url(base, names.getString(i)));
			}
			return urls;
		case "UpadateUserPwd":
			if (owner == null || q.get("content") == null || !q.get("content").equals(resetCodes.get(phone))) {
				return result(false, "验证码错误");
			}
			resetCodes.remove(phone);
			owner.put("password", q.get("pwd"));
			return result(true, "修改密码成功");
		case "QueryPulicData":
			JSONObject shipper = find(shippers, "telephone", q.get("telephone"));
			return result(shipper != null && shipper.getBooleanValue("publicData"), null);
		default:
			return null;
		}
	}

	private String code(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		System.out.println("SMS code for " + phone + ": " + code);
		return code;
	}

	private JSONObject updVehicle(JSONObject owner, boolean keyOk, Map<String, String> q) {
		if (owner == null || (q.containsKey("key") && !keyOk)) {
			return result(false, "编辑车辆信息失败");
		}
		JSONObject vehicle = vehicle(owner);
		vehicle.put("Vehiclestate", Boolean.valueOf(q.get("state")));
		if (q.containsKey("key")) {
			String[][] fields = { { "WithCarPhone", "withcarPhone" }, { "PlateNumber", "PlateNumber" },
					{ "Province", "Province" }, { "CarModiles", "carModel" }, { "CarLong", "carLong" }, { "Load", "load" } };
			for (String[] f : fields) {
				if (q.get(f[0]) != null) {
					vehicle.put(f[1], q.get(f[0]));
				}
			}
			declare(owner, q);
		}
		return result(true, "编辑车辆信息成功");
	}

	/** Keeps the photo hashes p1, p2, ... an owner declares; a new set of appearance photos replaces the old. */
	private void declare(JSONObject owner, Map<String, String> q) {
		for (Map.Entry<String, String> e : q.entrySet()) {
			if (e.getKey().matches("p\\d+")) {
				JSONObject slot = new JSONObject();
				slot.put("hash", e.getValue());
				owner.getJSONArray("declared").add(slot);
				if (e.getValue().startsWith("E")) {
					vehicle(owner).put("Appearance", new JSONArray());
				}
			}
		}
	}

	/** Stores a photo in the slot whose declared hash (A to E, then the hash of the bytes) it matches. */
	private JSONObject upload(JSONObject owner, byte[] bytes) throws IOException {
		if (owner == null || bytes == null) {
			return result(false, "上传失败");
		}
		String name = store(bytes);
		String hash = String.valueOf(MyHash.FNVHash(files.get(name)));
		for (Object o : owner.getJSONArray("declared")) {
			JSONObject slot = (JSONObject) o;
			String declared = slot.getString("hash");
			if (slot.get("url") == null && declared.substring(1).equals(hash)) {
				slot.put("url", name);
				switch (declared.charAt(0)) {
				case 'A':
					owner.put("Head", name);
					break;
				case 'B':
					owner.put("IDPhoto", name);
					break;
				case 'C':
					owner.put("DrivePhoto", name);
					break;
				case 'D':
					vehicle(owner).put("DrivingCard", name);
					break;
				default:
					vehicle(owner).getJSONArray("Appearance").add(name);
				}
				return result(true, "上传成功");
			}
		}
		return result(false, "没有与该图片对应的信息");
	}

	private String store(byte[] bytes) throws IOException {
		String name = "upload" + (files.size() + 1) + ".jpg";
		File f = new File(uploadDir, name);
		Files.write(f.toPath(), bytes);
		files.put(name, f);
		return name;
	}

	private JSONObject vehicle(JSONObject owner) {
		if (owner.getJSONObject("vehicle") == null) {
			JSONObject vehicle = new JSONObject();
			vehicle.put("Appearance", new JSONArray());
			owner.put("vehicle", vehicle);
		}
		return owner.getJSONObject("vehicle");
	}

	private JSONObject car(JSONObject owner, String base) {
		JSONObject car = new JSONObject(new LinkedHashMap<String, Object>());
		car.putAll(vehicle(owner));
		car.put("success", true);
		car.put("telephone", owner.getString("telephone"));
		car.put("carName", owner.getString("Name"));
		car.put("ExamineState", owner.getBooleanValue("ExamineState"));
		car.put("Head", url(base, owner.getString("Head")));
		car.put("IDPhoto", url(base, owner.getString("IDPhoto")));
		car.put("DrivePhoto", url(base, owner.getString("DrivePhoto")));
		car.put("DrivingCard", url(base, car.getString("DrivingCard")));
		JSONArray appearance = new JSONArray();
		for (Object name : car.getJSONArray("Appearance")) {
			appearance.add(url(base, (String) name));
		}
		car.put("Appearance", appearance);
		return car;
	}

	private JSONArray goodsOut(List<JSONObject> list, String base) {
		JSONArray out = new JSONArray();
		for (JSONObject g : list) {
			JSONObject copy = new JSONObject(new LinkedHashMap<String, Object>(g));
			copy.remove("grabbedBy");
			copy.put("GoodsPicture", url(base, g.getString("GoodsPicture")));
			out.add(copy);
		}
		return out;
	}

	private JSONArray perCity(List<JSONObject> list) {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (JSONObject g : list) {
			String city = g.getString("EndAddress");
			counts.put(city, counts.containsKey(city) ? counts.get(city) + 1 : 1);
		}
		JSONArray out = new JSONArray();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			JSONObject row = new JSONObject(new LinkedHashMap<String, Object>());
			row.put("City", e.getKey());
			row.put("count", e.getValue());
			out.add(row);
		}
		return out;
	}

	private static List<JSONObject> page(List<JSONObject> list, Map<String, String> q) {
		int index = q.get("pageIndex") == null ? 1 : Integer.parseInt(q.get("pageIndex"));
		int size = q.get("pageSize") == null ? list.size() : Integer.parseInt(q.get("pageSize"));
		int from = Math.min(list.size(), (index - 1) * size);
		return list.subList(from, Math.min(list.size(), from + size));
	}

	/** Whether a time lies within the last "Month" months. */
	private static boolean within(String time, Map<String, String> q) throws IOException {
		Calendar since = Calendar.getInstance();
		since.add(Calendar.MONTH, -Integer.parseInt(q.get("Month")));
		try {
			return !new SimpleDateFormat(TIME).parse(time).before(since.getTime());
		} catch (ParseException e) {
			throw new IOException(e);
		}
	}

	private static boolean contains(JSONObject g, String field, Map<String, String> q) {
		return q.get(field) == null || g.getString(field).contains(q.get(field));
	}

	private static List<JSONObject> all(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : array) {
			list.add((JSONObject) o);
		}
		return list;
	}

	private static JSONObject find(JSONArray array, String field, String value) {
		for (Object o : array) {
			if (value != null && value.equals(((JSONObject) o).getString(field))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static String url(String base, String name) {
		return name == null ? null : base + name;
	}

	private static JSONObject result(boolean success, String message) {
		JSONObject r = new JSONObject(new LinkedHashMap<String, Object>());
		r.put("success", success);
		if (message != null) {
			r.put("message", message);
		}
		return r;
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	/** Splits a multipart/form-data body into text fields and files. */
	private static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> uploads) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String content = part.substring(head + 4, part.lastIndexOf("\r\n"));
			String name = headers.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=")) {
				uploads.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
