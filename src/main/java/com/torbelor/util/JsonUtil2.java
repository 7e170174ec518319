/*
 * Maps JSON text onto plain Java beans by reflection and writes bean fields back out as JSON. An
 * instance parses one JSON text into a root object through newJsonUtil, and its key-based methods
 * either read single values or look up a nested object or array and build beans of the given
 * class, matching each declared field to the JSON key with its first letter upper-cased. The
 * mapping core is getObject(JSONObject, String, Class) and its variants, which convert text to
 * primitives and dates and call getList or getList2 to fill child lists; getUserGroupObject and
 * getList call each other to descend into nested structures of the same shape. Date text is
 * normalized and parsed with the shared formats held in Config. The static generate methods go the
 * other way, turning each bean into a map of capitalized field names through getFieldValueMap and
 * writing it with JSONStringer.
 */
package com.torbelor.util;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

/*
 * json解析有效方法
 */
public class JsonUtil2 {
	private static final String TAG = "jsonUtil2";
	/**
	 * Root object parsed once by the constructor. getString, getInt, getDouble, the date getters
	 * and the methods that take no JSONObject argument read from it; it stays null when parsing
	 * failed, and those methods then return their defaults.
	 */
	private JSONObject jsonObject;

	private JsonUtil2(String json) {
		jsonObject = getJsonObject(json);
	}

	private JsonUtil2() {
		super();
	}

	/**
	 * Both constructors are private, so this is the only way outside code gets an instance, and it
	 * always goes through parsing.
	 */
	public static JsonUtil2 newJsonUtil(String json) {
		JsonUtil2 util = new JsonUtil2(json);
		return util;
	}

	/**
	 * nextValue reads the first JSON value and the cast requires it to be an object; a syntax
	 * error is printed and gives null rather than being thrown.
	 */
	public JSONObject getJsonObject(String json) {
		JSONObject jsonObject = null;
		try {
			JSONTokener tokener = new JSONTokener(json);
			jsonObject = (JSONObject) tokener.nextValue();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Returns null when the root is missing, the key is absent or the value can't be read as a
	 * string; the exception is printed, not thrown.
	 */
	public String getString(String key) {
		String s = null;
		if (jsonObject != null) {
			try {
				if (key != null && !key.equals(""))
					key.substring(1);
				s = jsonObject.getString(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	/**
	 * -1 doubles as the "no value" result, so a stored -1 can't be told apart from a missing or
	 * unreadable key.
	 */
	public int getInt(String key) {
		int i = -1;
		if (jsonObject != null) {
			try {
				if (key != null && !key.equals(""))
					key.substring(1);
				i = jsonObject.getInt(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return i;
	}

	/**
	 * As with getInt, -1.0 is returned both for a stored -1.0 and for a missing or unreadable key.
	 */
	public double getDouble(String key) {
		double d = -1;
		if (jsonObject != null) {
			try {
				if (key != null && !key.equals(""))
					key.substring(1);
				d = jsonObject.getDouble(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return d;
	}

	/**
	 * A value of 11 characters or fewer is parsed with dateYYYYMMDD and a longer one with
	 * dateYYYYMMDDHHmm; before parsing, every slash becomes a dash and every T or t becomes a
	 * space, so a value with a T between date and time matches a space-separated pattern. A
	 * missing key gives null, while unparsable text throws ParseException.
	 */
	public Date getDate(String key) throws ParseException {
		Date date = null;
		if (jsonObject != null) {
			String value = this.getString(key);
			if (value != null) {
				if (value.length() <= 11)
					date = Config.dateYYYYMMDD.parse(
							value.replace("/", "-").replace("T", " ")
									.replace("t", " "));
				else
					date = Config.dateYYYYMMDDHHmm.parse(value
							.replace("/", "-").replace("T", " ")
							.replace("t", " "));
			}
		}
		return date;
	}
	
	/**
	 * Always uses dateYYYYMMDD whatever the length, with the same slash and T replacements as
	 * getDate.
	 */
	public Date getShortDate(String key) throws ParseException {
		Date date = null;
		if (jsonObject != null) {
			String value = this.getString(key);
			if (value != null) {
				date = Config.dateYYYYMMDD.parse(
						value.replace("/", "-").replace("T", " ")
								.replace("t", " "));
			}
		}
		return date;
	}

	/**
	 * The lookup key is the class's simple name, so a class named Order is filled from the nested
	 * object under "Order"; any failure is printed and null is returned.
	 */
	public Object getObject(Class<?> c) {
		Object o = null;
		if (jsonObject != null) {
			try {
				String key = c.getSimpleName();
				if (key != null && !key.equals(""))
					key.substring(1);
				o = this.getObject(key, c);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return o;
	}

	/**
	 * Catches everything from the mapper, including a NumberFormatException raised when a numeric
	 * field's text isn't a number, and returns null in that case.
	 */
	public Object getObject(String key, Class<?> c) {
		Object o = null;
		if (jsonObject != null) {
			try {
				if (key != null && !key.equals(""))
					key.substring(1);
				o = this.getObject(this.jsonObject, key, c);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return o;
	}

	/**
	 * Same as getObject(Class) but reads the nested object from the given JSONObject instead of
	 * the root.
	 */
	public Object getObject(JSONObject jsonObject, Class<?> c) {
		Object object = null;
		try {
			String key = c.getSimpleName();
			if (key != null && !key.equals(""))
				key.substring(1);
			object = this.getObject(jsonObject, key, c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 反射处理json
	 * @param jsonObject
	 * @param key
	 * @param c
	 * @return
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public Object getObject(JSONObject jsonObject, String key, Class<?> c)
			throws IllegalAccessException, InstantiationException {
		// Builds one bean of class c from a nested object, converting each declared field from its
		// JSON text; reflection errors and number-format errors are thrown to the caller.
		Object bean = null;
		if (jsonObject != null) {
			if (key != null && !key.equals(""))
				key.substring(1);
			JSONObject jo = null;
			// A null key means the given object itself is mapped; getList, getList2 and
			// getCalendarObject pass null so each array element is mapped directly.
			if (key != null) {
				try {
					// A missing key or a non-object value is printed and leaves jo null, so the
					// method returns null without creating a bean.
					jo = jsonObject.getJSONObject(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else
				jo = jsonObject;
			if (jo != null) {
				if (c.equals(null)) {
					try {
						bean = jo.get(key);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Needs a no-argument constructor reachable by newInstance; only fields
					// declared on c itself are filled, not those inherited from superclasses.
					bean = c.newInstance();
					Field[] fs = c.getDeclaredFields();
					for (int i = 0; i < fs.length; i++) {
						Field f = fs[i];
						f.setAccessible(true);
						Type type = f.getGenericType();
						String fieldName = f.getName();
						// Field names are matched with their first letter upper-cased, e.g. field
						// userName is read from key "UserName".
						if (fieldName != null && !fieldName.equals(""))
							fieldName = fieldName.substring(0, 1).toUpperCase()
									+ fieldName.substring(1);
						String value = null;
						try {
							// An absent key is ignored silently and leaves value null.
							value = jo.getString(fieldName);
						} catch (Exception e) {
						}
						// Null, blank and the literal text "null" are skipped, so such a field
						// keeps whatever its constructor or initializer set.
						if (value != null && !value.trim().equals("")
								&& !value.trim().equals("null")) {
							// Numeric text goes through valueOf, so non-numeric text throws
							// NumberFormatException and a byte outside -128 to 127 fails the same
							// way; Boolean.valueOf gives true only for "true" in any case. Any
							// type not listed, String included, receives the raw text through
							// Field.set, so such a field must be able to hold a String.
							if (type.equals(int.class))
								f.setInt(bean, (value == null) ? -1 : Integer
										.valueOf(value));
							else if (type.equals(double.class))
								f.setDouble(bean,
										(value == null) ? -1 : Double
												.valueOf(value));
							else if (type.equals(float.class))
								f.setFloat(bean,
										(value == null) ? -1 : Float
												.valueOf(value));
							else if (type.equals(long.class))
								f.setLong(bean, (value == null) ? -1 : Long
										.valueOf(value));
							else if (type.equals(boolean.class))
								f.setBoolean(bean,
										(value == null) ? false : Boolean
												.valueOf(value));
							else if (type.equals(byte.class))
								f.setByte(bean, (value == null) ? 0 : (byte) Byte
										.valueOf(value));
							else if (type.equals(Date.class)) {
								if (value != null) {
									try {
										// The same 11-character threshold as getDate picks between
										// the short and the long pattern.
										if (value.length() <= 11) {
											Date date = Config.dateYYYYMMDD
													.parse(value
															.replace("/", "-")
															.replace("T", " ")
															.replace("t", " "));
											f.set(bean, date);
										} else {
											Date date = Config.dateYYYYMMDDHHmm
													.parse(value
															.replace("/", "-")
															.replace("T", " ")
															.replace("t", " "));
											f.set(bean, date);
										}
									} catch (Exception ex) {
										ex.printStackTrace();
										// An unparsable date is printed and the field set to null
										// instead of aborting the whole bean.
										f.set(bean, null);
									}
								}
							} else
								f.set(bean, value);
						}
					}
				}
			}
		}
		return bean;
	}

	/**
	 * Maps the given object itself, with no key lookup, using the same field rules as
	 * getObject(JSONObject, String, Class); in addition, the field whose capitalized name equals
	 * childKey becomes a list of childc beans. That branch is reached only for a non-primitive,
	 * non-Date field with a non-blank value, and childKey must be non-null once such a field is
	 * reached.
	 */
	public Object getObject(JSONObject jsonObject, Class<?> c,
			String childKey, Class<?> childc) throws IllegalAccessException,
			InstantiationException {
		Object bean = null;
		if (jsonObject != null) {
			bean = c.newInstance();
			Field[] fs = c.getDeclaredFields();
			for (int i = 0; i < fs.length; i++) {
				Field f = fs[i];
				f.setAccessible(true);
				Type type = f.getGenericType();
				String fieldName = f.getName();
				
				if (fieldName != null && !fieldName.equals(""))
					fieldName = fieldName.substring(0, 1).toUpperCase()
							+ fieldName.substring(1);
				String value = null;
				try {
					value = jsonObject.getString(fieldName);
				} catch (Exception e) {
				}
				if (value != null && !value.trim().equals("")
						&& !value.trim().equals("null")) {
					if (type.equals(int.class))
						f.setInt(bean, (value == null) ? -1 : Integer
								.valueOf(value));
					else if (type.equals(double.class))
						f.setDouble(bean, (value == null) ? -1 : Double
								.valueOf(value));
					else if (type.equals(float.class))
						f.setFloat(bean, (value == null) ? -1 : Float
								.valueOf(value));
					else if (type.equals(long.class))
						f.setLong(bean,
								(value == null) ? -1 : Long.valueOf(value));
					else if (type.equals(boolean.class))
						f.setBoolean(bean, (value == null) ? false : Boolean
								.valueOf(value));
					else if (type.equals(byte.class))
						f.setByte(bean, (value == null) ? 0 : (byte) Byte
								.valueOf(value));
					else if (type.equals(Date.class)) {
						if (value != null) {
							try {
								if (value.length() <= 11) {
									Date date = Config.dateYYYYMMDD
											.parse(value.replace("/", "-")
													.replace("T", " ")
													.replace("t", " "));
									f.set(bean, date);
								} else {
									Date date = Config.dateYYYYMMDDHHmm
											.parse(value.replace("/", "-")
													.replace("T", " ")
													.replace("t", " "));
									f.set(bean, date);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								f.set(bean, null);
							}
						}
					} else if (childKey.equals(fieldName)) {
						// getList2 reads the array under childKey from the same object again; the
						// raw text in value only served to pass the non-empty check.
						List<Object> array = this.getList2(jsonObject, childc, childKey);
						f.set(bean, array);
					} else {
						f.set(bean, value);
					}
				}
			}

		}
		return bean;
	}
	
	/**
	 * 获取内部键相同的对象
	 * @param obj
	 * @param c
	 * @param key
	 * @return
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public List<Object> getList2(JSONObject obj, Class<?> c, String key)
			throws IllegalAccessException, InstantiationException {
		// Returns null only when obj is null; a missing key, a non-array value or an empty array
		// give an empty list.
		List<Object> list = null;
		if (obj != null) {
			list = new ArrayList<Object>();
			if (key != null && !key.equals(""))
				key.substring(1);
			JSONArray jsonArray = null;
			try {
				jsonArray = obj.getJSONArray(key);
			} catch (JSONException e) {
			}
			// isNull(0) is also true for an empty array, because opt on an out-of-range index
			// yields null; an array whose first element is JSON null is skipped as a whole even if
			// later elements are objects.
			if (jsonArray != null && !jsonArray.isNull(0)) {
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						// Elements that aren't objects make getJSONObject throw and are dropped
						// silently.
						JSONObject jsObject = jsonArray.getJSONObject(i);
						// The null key makes getObject map the element itself rather than a child
						// of it.
						Object object = this.getObject(jsObject, null, c);
						if (object != null) {
							list.add(object);
						}
					} catch (JSONException e) {
					}
				}
			}
		}

		return list;
	}
	
	/**
	 * 获取邮件的信息
	 * @param mailkey 邮件Key
	 * @param mailc 邮件class
	 * @param mailLogKey 邮件历史记录Key
	 * @param mailLogc 邮件历史记录class
	 * @param attachKey 邮件附件Key
	 * @param attachc 邮件附件class
	 * @return
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	@SuppressWarnings("unused")
	public Object getMailObject(String mailkey,Class<?> mailc,  String mailLogKey, Class<?> mailLogc,
			String attachKey, Class<?> attachc) throws IllegalAccessException, InstantiationException{
		Object bean = null;
		if (jsonObject != null) {
			// Upper-cases the first letter of the lookup key, e.g. "mail" becomes "Mail", as is
			// done for field names.
			if (mailkey != null && !mailkey.equals(""))
				mailkey = mailkey.substring(0, 1).toUpperCase() + mailkey.substring(1);
			JSONObject jo = null;
			try {
				// A missing mail object is printed and the method returns null.
				jo = jsonObject.getJSONObject(mailkey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jo != null) {
				bean = mailc.newInstance();
				Field[] fs = mailc.getDeclaredFields();
				for (int i = 0; i < fs.length; i++) {
					Field f = fs[i];
					f.setAccessible(true);
					Type type = f.getGenericType();
					String fieldName = f.getName();
					if (fieldName != null && !fieldName.equals(""))
						fieldName = fieldName.substring(0, 1).toUpperCase()
								+ fieldName.substring(1);
					String value = null;
					try {
						value = jo.getString(fieldName);
					} catch (Exception e) {
					}
					if (value != null && !value.trim().equals("")
							&& !value.trim().equals("null")) {
						if (type.equals(int.class))
							f.setInt(bean, (value == null) ? -1 : Integer
									.valueOf(value));
						else if (type.equals(double.class))
							f.setDouble(bean, (value == null) ? -1 : Double
									.valueOf(value));
						else if (type.equals(float.class))
							f.setFloat(bean, (value == null) ? -1 : Float
									.valueOf(value));
						else if (type.equals(long.class))
							f.setLong(bean, (value == null) ? -1 : Long
									.valueOf(value));
						else if (type.equals(boolean.class))
							f.setBoolean(bean, (value == null) ? false : Boolean
									.valueOf(value));
						else if (type.equals(byte.class))
							f.setByte(bean, (value == null) ? 0 : (byte) Byte
									.valueOf(value));
						else if (type.equals(Date.class)) {
							if (value != null) {
								try {
									if (value.length() <= 11) {
										Date date = Config.dateYYYYMMDD
												.parse(value
														.replace("/", "-")
														.replace("T", " ")
														.replace("t", " "));
										f.set(bean, date);
									} else {
										Date date = Config.dateYYYYMMDDHHmm
												.parse(value
														.replace("/", "-")
														.replace("T", " ")
														.replace("t", " "));
										f.set(bean, date);
									}
								} catch (Exception ex) {
									ex.printStackTrace();
									f.set(bean, null);
								}
							}
						}else if (mailLogKey.toLowerCase().equals(fieldName.toLowerCase())) {
							// The trimmed text must be longer than 4 characters, so "[]" or "[{}]"
							// leaves the field at its default; list elements are then built by
							// getUserGroupObject.
							if(value.trim().length() > 4){
								f.set(bean, getList(jo, mailLogc, mailLogKey));
							}
						}else if (attachKey.toLowerCase().equals(fieldName.toLowerCase())) {
							if(value.trim().length() > 4){
								// Same length rule as the log list; attachments are read from
								// attachKey exactly as given.
								f.set(bean, getList(jo, attachc, attachKey));
							}
						}  else {
							f.set(bean, value);
						}
					}
				}
			}
		}
		return bean;
	}
	
	/**
	 * 获取日程关联人员信息
	 * @param key
	 * @param c
	 * @param child
	 * @return
	 */
	public List<Object> getCalendarObject(String key, Class<?> c, Class<?> child)
			throws IllegalAccessException, InstantiationException{
		// Returns null, not a partial list, if anything fails, including reflection errors and
		// missing slots.
		List<Object> list = null;
		try {
			if (jsonObject != null) {
				list = new ArrayList<Object>();
				if (key != null && !key.equals(""))
					key.substring(1);
				if (!c.equals(null)) {
					// The slots live in the object under key, not in an array.
					JSONObject jsons = jsonObject.getJSONObject(key);
					// Reads fixed keys "0" through "13"; an absent slot makes getString throw,
					// which ends the whole call with null, so the object must hold all 14 keys.
					for(int i = 0; i < 14; i++){
						String arrStr= jsons.getString(String.valueOf(i));
						// Only slot text longer than 10 characters produces a bean; a short value
						// such as "[]" leaves that slot out of the list.
						if(!arrStr.equals(null) && !arrStr.equals("") && arrStr.length() > 10){
							Object bean = c.newInstance();
							JSONArray jsonArray = jsons.getJSONArray(String.valueOf(i));
							List<Object> items = new ArrayList<Object>();
							Field[] fs = c.getDeclaredFields();
							if (!jsonArray.isNull(0)) {
								for (int j = 0; j < jsonArray.length(); j++) {
									JSONObject jsObject = jsonArray.getJSONObject(j);
									// Each entry in a slot is mapped directly as a child bean
									// through the null-key path.
									Object object = this.getObject(jsObject, null, child);
									if(object != null){
										items.add(object);
									}
								}
							}
							
							// Only fields named exactly "index" and "schedules" are set, without
							// capitalizing; index receives the slot number i and every other field
							// keeps its default.
							for(int j = 0; j < fs.length; j++){
								Field f = fs[j];
								f.setAccessible(true);
								String fieldName = f.getName();
								if(fieldName.equals("index")){
									f.setInt(bean, i);
								}else if(fieldName.equals("schedules")){
									if(!items.equals(null))
										f.set(bean, items);
								}
								
							}
							if(!bean.equals(null))
								list.add(bean);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;	
	}
	
	/**
	 * 根据单或多获取返回list
	 * @param parent 第一个class
	 * @param child 第二个children
	 * @param key 第一个key
	 * @param childKey 第二个childrenKey
	 * @param total 集合数量
	 * @return
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public List<Object> getUserGroupList(Class<?> parent,Class<?> child, String key,String childKey, int total)
		throws IllegalAccessException, InstantiationException {
		List<Object> list = null;
		if (jsonObject != null) {
			list = new ArrayList<Object>();
			// With total 1 the list holds exactly one entry, the parent bean built from the nested
			// object under key, and that entry may be null.
			if (total == 1) {
				Object object = this.getObject(key, parent);
				list.add(object);
			} else {
				if (key != null && !key.equals(""))
					key.substring(1);
				JSONArray jsonArray = null;
				try {
					// Otherwise the array under key is read and each element is built as child
					// through getUserGroupObject with childKey; a missing array gives an empty
					// list.
					jsonArray = this.jsonObject.getJSONArray(key);
				} catch (JSONException e) {
				}
				if (jsonArray != null && !jsonArray.isNull(0)) {
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							JSONObject jsObject = jsonArray.getJSONObject(i);
							Object object = this.getUserGroupObject(jsObject, child, childKey);
							
							if (object != null) {
								list.add(object);
							}
						} catch (JSONException e) {}
					}
				}
			}
		}
		return list;
	}

	public Object getUserGroupObject(JSONObject obj, Class<?> c, String key)
			throws IllegalAccessException, InstantiationException {
		// Fills one bean of class c from obj; the field whose capitalized name equals key is
		// filled by recursing, so a structure whose children have the parent's shape is built
		// level by level.
		Object bean = null;
		if (obj != null) {
			if (c.equals(null)) {
				try {
					bean = obj.get(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				bean = c.newInstance();
				Field[] fs = c.getDeclaredFields();
				for (int i = 0; i < fs.length; i++) {
					Field f = fs[i];
					f.setAccessible(true);
					Type type = f.getGenericType();
					String value = null;
					String fieldName = f.getName();
					if (fieldName != null && !fieldName.equals(""))
						fieldName = fieldName.substring(0, 1).toUpperCase()
								+ fieldName.substring(1);
					
					// The field that matches key isn't read as text; its value comes from the
					// recursive call below.
					if(!key.equals(fieldName)){
						try{
							value = obj.getString(fieldName);
						}catch(Exception e){
						}
					}
					// No blank or "null" filter here: a missing key gives -1 to int, double, float
					// and long fields, false to boolean and 0 to byte, and sets other non-Date
					// fields such as String to null. Empty or "null" text in a numeric field
					// throws NumberFormatException.
					if (type.equals(int.class))
						f.setInt(bean, (value == null) ? -1 : Integer
								.valueOf(value));
					else if (type.equals(double.class))
						f.setDouble(bean, (value == null) ? -1 : Double
								.valueOf(value));
					else if (type.equals(float.class))
						f.setFloat(bean, (value == null) ? -1 : Float
								.valueOf(value));
					else if (type.equals(long.class))
						f.setLong(bean, (value == null) ? -1 : Long
								.valueOf(value));
					else if (type.equals(boolean.class))
						f.setBoolean(bean, (value == null) ? false : Boolean
								.valueOf(value));
					else if (type.equals(byte.class))
						f.setByte(bean, (value == null) ? 0 : (byte) Byte
								.valueOf(value));
					else if (type.equals(Date.class)) {
						if (value != null) {
							try {
								if (value.length() <= 11) {
									Date date = Config.dateYYYYMMDD
											.parse(value.replace("/", "-")
													.replace("T", " ")
													.replace("t", " "));
									f.set(bean, date);
								} else {
									Date date = Config.dateYYYYMMDDHHmm
											.parse(value.replace("/", "-")
													.replace("T", " ")
													.replace("t", " "));
									f.set(bean, date);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								f.set(bean, null);
							}
						}
					}else if(key.equals(fieldName)){
						// getList reads the array under the same key and builds its elements as
						// class c again; the descent ends where that array is missing, empty or
						// starts with null.
						List<Object> array = this.getList(obj, c, key);
						f.set(bean, array);
					} else
						f.set(bean, value);
				}
			}
		}

		return bean;
	}

	public List<Object> getList(JSONObject obj, Class<?> c, String key)
			throws IllegalAccessException, InstantiationException {
		// Like getList2, but each element is built by getUserGroupObject with the same key, which
		// is what lets nested levels recurse.
		List<Object> list = null;
		if (obj != null) {
			list = new ArrayList<Object>();
			if (key != null && !key.equals(""))
				key.substring(1);
			JSONArray jsonArray = null;
			try {
				jsonArray = obj.getJSONArray(key);
			} catch (JSONException e) {
			}
			if (jsonArray != null && !jsonArray.isNull(0)) {
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject jsObject = jsonArray.getJSONObject(i);
						Object object = this.getUserGroupObject(jsObject, c, key);
						if (object != null) {
							list.add(object);
						}
					} catch (JSONException e) {
					}
				}
			}
		}

		return list;
	}

	public List<Object> getList(String key, Class<?> c, int total) {
		List<Object> list = null;
		try {
			if (jsonObject != null) {
				list = new ArrayList<Object>();
				// With total 1 the single bean comes from the nested object under key, mirroring
				// getUserGroupList.
				if (total == 1) {
					Object object = this.getObject(key, c);
					list.add(object);
				} else {
					if (key != null && !key.equals(""))
						key.substring(1);
					// A missing or non-array key throws here and the catch turns the whole result
					// into null, unlike getList2, which returns an empty list.
					JSONArray jsonArray = jsonObject.getJSONArray(key);
					if (!jsonArray.isNull(0)) {
						for (int i = 0; i < jsonArray.length(); i++) {

							JSONObject jsObject = jsonArray.getJSONObject(i);
							// The null key maps each array element itself.
							Object object = this.getObject(jsObject, null, c);
							if (object != null) {
								list.add(object);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including one bad element, discards the list collected so far and
			// returns null.
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/**
	 * Builds one bean per array element under key, each with one child list under childKey; any
	 * failure returns null.
	 */
	public List<Object> getList(String key, Class<?> c, String childKey,
			Class<?> childc) {
		List<Object> list = null;
		try {
			if (jsonObject != null) {
				list = new ArrayList<Object>();
				if (key != null && !key.equals(""))
					key.substring(1);
				JSONArray jsonArray = jsonObject.getJSONArray(key);
				if (!jsonArray.isNull(0)) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsObject = jsonArray.getJSONObject(i);
						Object object = this.getObject(jsObject, c, childKey,
								childc);
						if (object != null) {
							list.add(object);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
	
	/**
	 * 获取流程填充数据，默认第一层子对象为集合
	 * @return
	 */
	public List<Object> getFlowList(String key, Class<?> c, String opinionk, Class<?> opinionc,
			String fieldk, Class<?> fieldc, String otherk, Class<?> otherc) {
		// Builds one flow bean per element of the array under key; any failure returns null
		// instead of a partial list.
		List<Object> list = null;
		try {
			if (jsonObject != null) {
				list = new ArrayList<Object>();
				if (key != null && !key.equals(""))
					key.substring(1);
				JSONArray jsonArray = jsonObject.getJSONArray(key);
				if (!jsonArray.isNull(0)) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsObject = jsonArray.getJSONObject(i);
						Object object = this.getFlowObject(jsObject, c, opinionk,
								opinionc, fieldk, fieldc, otherk, otherc);
						if (object != null) {
							list.add(object);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/**
	 * 获取流程对象
	 * @param jsonObject 需要解析的jsonObject对象
	 * @param c 第一层对象的class对象
	 * @param opinionk  第二层key
	 * @param opinionc 第二层对象class
	 * @param fieldk 第三层key
	 * @param fieldc 第三层对象class
	 * @param otherk 第四层key
	 * @param otherc 第四层对象class
	 * @return
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public Object getFlowObject(JSONObject jsonObject, Class<?> c,
			String opinionk, Class<?> opinionc,
			String fieldk, Class<?> fieldc,
			String otherk, Class<?> otherc)
			throws IllegalAccessException, InstantiationException {
		// Maps the given object with the usual field rules and fills up to three child fields.
		Object bean = null;
		if (jsonObject != null) {
			bean = c.newInstance();
			Field[] fs = c.getDeclaredFields();
			for (int i = 0; i < fs.length; i++) {
				Field f = fs[i];
				f.setAccessible(true);
				Type type = f.getGenericType();
				String fieldName = f.getName();
				if (fieldName != null && !fieldName.equals(""))
					fieldName = fieldName.substring(0, 1).toUpperCase()
							+ fieldName.substring(1);
				String value = null;
				try {
					value = jsonObject.getString(fieldName);
				} catch (Exception e) {
				}
				if (value != null && !value.trim().equals("")
						&& !value.trim().equals("null")) {
					if (type.equals(int.class))
						f.setInt(bean, (value == null) ? -1 : Integer
								.valueOf(value));
					else if (type.equals(double.class))
						f.setDouble(bean, (value == null) ? -1 : Double
								.valueOf(value));
					else if (type.equals(float.class))
						f.setFloat(bean, (value == null) ? -1 : Float
								.valueOf(value));
					else if (type.equals(long.class))
						f.setLong(bean, (value == null) ? -1 : Long
								.valueOf(value));
					else if (type.equals(boolean.class))
						f.setBoolean(bean, (value == null) ? false : Boolean
								.valueOf(value));
					else if (type.equals(byte.class))
						f.setByte(bean, (value == null) ? 0 : (byte) Byte
								.valueOf(value));
					else if (type.equals(Date.class)) {
						if (value != null) {
							try {
								if (value.length() <= 11) {
									Date date = Config.dateYYYYMMDD
											.parse(value.replace("/", "-")
													.replace("T", " ")
													.replace("t", " "));
									f.set(bean, date);
								} else {
									Date date = Config.dateYYYYMMDDHHmm
											.parse(value.replace("/", "-")
													.replace("T", " ")
													.replace("t", " "));
									f.set(bean, date);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								f.set(bean, null);
							}
						}
					} else if (opinionk.equals(fieldName)) {
						// Opinion and field lists come from the arrays under those keys, each
						// element mapped directly by getList2.
						List<Object> arrOpinions = this.getList2(jsonObject, opinionc, opinionk);
						f.set(bean, arrOpinions);
					} else if (fieldk.equals(fieldName)) {
						List<Object> arrFields = this.getList2(jsonObject, fieldc, fieldk);
						f.set(bean, arrFields);
					}else if (otherk.equals(fieldName)) {
						// Unlike the two lists, the other field receives a single bean built from
						// the nested object under otherk.
						Object other = this.getObject(jsonObject, otherk, otherc);
						f.set(bean, other);
					}
					else 
						f.set(bean, value);
				}
			}
		}
		return bean;
	}

	public static String getFieldValue(Class<?> c, Object classObject)
			throws IllegalArgumentException, IllegalAccessException {
		// Writes one "name=value" line per declared field, each ending in a newline; a null value
		// prints as "null". setAccessible isn't called here, so Field.get applies its normal
		// access checks.
		StringBuffer sb = new StringBuffer();
		Field[] fs = c.getDeclaredFields();
		for (int i = 0; i < fs.length; i++) {
			String s = fs[i].getName() + "=" + fs[i].get(classObject);
			sb.append(s).append("\n");
		}
		return sb.toString();
	}

	public static Map<String, Object> getFieldValueMap(Class<?> c, Object obj) {
		Map<String, Object> map = new HashMap<String, Object>();
		Field[] fs = c.getDeclaredFields();
		for (int i = 0; i < fs.length; i++) {
			// Opens private fields so the getters below can read them.
			fs[i].setAccessible(true);
			Type type = fs[i].getGenericType();
			Object value = null;
			try {
				// Primitives are read with their typed getter and stored boxed, so the map keeps
				// numbers and booleans rather than text.
				if (type.equals(int.class)) {
					value = fs[i].getInt(obj);
				} else if (type.equals(double.class)) {
					value = fs[i].getDouble(obj);
				} else if (type.equals(long.class)) {
					value = fs[i].getLong(obj);
				} else if (type.equals(short.class)) {
					value = fs[i].getShort(obj);
				} else if (type.equals(boolean.class)) {
					value = fs[i].getBoolean(obj);
				} else if (type.equals(byte.class)) {
					value = fs[i].getByte(obj);
				} else if (type.equals(float.class)) {
					value = fs[i].getFloat(obj);
				} else if (type.equals(char.class)) {
					value = fs[i].getChar(obj);
				} else if (type.equals(Date.class)) {
					// A null Date is left out; a set one is stored as formatted text.
					Object values = fs[i].get(obj);
					if (values != null) {
						// Dates are written with dateYYYYMMDDHHmm, which is the long pattern the
						// parsers here read back.
						value = Config.dateYYYYMMDDHHmm.format(values);
					}
				} else if (!fs[i].getType().equals(List.class)) {
					// Fields whose declared type is exactly List are skipped by the check above; a
					// field declared as ArrayList or any other type is stored as is.
					value = fs[i].get(obj);
				}
				// Null values add no key at all, so the JSON written later omits those fields.
				if (value != null) {
					String fieldName = fs[i].getName();
					// Capitalizes the first letter as the readers expect, e.g. field userName
					// becomes key "UserName".
					if (fieldName != null && !fieldName.equals(""))
						fieldName = fieldName.substring(0, 1).toUpperCase()
								+ fieldName.substring(1);
					map.put(fieldName, value);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	public static String generateJson(Class<?> c, Object obj) {
		JSONStringer jsonText = new JSONStringer();
		Map<String, Object> fieldValueMap = getFieldValueMap(c, obj);
		try {
			Map<String, Object> map = fieldValueMap;
			// When no field has a value nothing is written, not even empty braces.
			if (map.size() > 0) {
				jsonText.object();
				// The map is a HashMap, so key order in the output is unspecified.
				for (String key : map.keySet()) {
					jsonText.key(key);
					jsonText.value(map.get(key));
				}
				jsonText.endObject();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonStr = jsonText.toString();
		return jsonStr;
	}

	public static String generateJson2(Class<?> c, Object obj) {
		// obj is passed as the single varargs element, so the result is a one-element array such
		// as [{...}].
		return generateArrayToJson(c, obj);
	}

	public static String generateArrayToJson(Class<?> c, List<Object> objs) {
		// The list is turned into an array so each element becomes one JSON object.
		return generateArrayToJson(c, objs.toArray());
	}

	public static String generateArrayToJson(Class<?> c, Object... objs) {
		JSONStringer jsonText = new JSONStringer();
		try {
			jsonText.array();
			for (Object obj : objs) {
				Map<String, Object> map = getFieldValueMap(c, obj);
				// A bean with no values is still written as {}, so the array has one entry per
				// input object.
				if (map.size() > 0) {
					jsonText.object();
					for (String key : map.keySet()) {
						jsonText.key(key);
						jsonText.value(map.get(key));
					}
					jsonText.endObject();
				} else {
					jsonText.object();
					jsonText.endObject();
				}
			}
			// A JSONException is printed and toString then returns whatever the stringer holds.
			jsonText.endArray();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonStr = jsonText.toString();
		return jsonStr;
	}

}
