/*
 * Parses an enveloped JSON response. The fields of an enclose class, annotated with Code, Message,
 * Data, BusiCode and Extra, name the top-level keys for the status, message, payload, business
 * code and extras. parse reads the whole body, copies the extras, checks the status, and hands the
 * payload text to Gson for the type given to setType. Both setEncloseClass and setType must be
 * called before parse. Each enclose class is reflected once into a static cache shared by all
 * parsers.
 */
package zalridex.request.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.internal.$Gson$Types;

import zalridex.base.Callback;
import zalridex.base.error.BusinessError;
import zalridex.base.error.ErrorFactory;
import zalridex.request.parser.annotation.BusiCode;
import zalridex.request.parser.annotation.Code;
import zalridex.request.parser.annotation.Data;
import zalridex.request.parser.annotation.Extra;
import zalridex.request.parser.annotation.Message;
import zalridex.request.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser implements Parser {


	/**
	 * Guarded by synchronizing on itself, since parsers on different threads share it.
	 */
	private static final HashMap<Class, EnclosePack> sCache = new HashMap<>();
	private Class encloseClass;
	private Type mType;
	private Callback<String> mCallback;

	public JsonParser(Callback<String> callback) {
		mCallback = callback;
	}

	public void setEncloseClass(Class encloseClass) {
		this.encloseClass = encloseClass;
	}

	public void setType(Type type) {
		mType = type;
	}

	public Type getType() {
		return mType;
	}

	public boolean isTypeSet() {
		return mType != null;
	}

	@Override
	public final Object parse(InputStream inputStream, Map<String, String> extras, long length) throws ParseException {
		String response;
		try {
			response = IOUtil.readString(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ParseException(ErrorFactory.getNetworkError(e));
		}
		// The raw body reaches the callback before any parsing, so the callback also sees
		// responses that later fail.
		if (mCallback != null) mCallback.callback(response);
		// Only the raw class of mType is compared, so a List<Foo> type is matched as
		// java.util.List.
		Class<?> actualDataClass = $Gson$Types.getRawType(mType);
		String actualTypeName = actualDataClass.getName();
		EnclosePack pack;
		synchronized (sCache) {
			pack = sCache.get(encloseClass);
			if (pack == null) {
				pack = EnclosePack.extract(encloseClass);
				sCache.put(encloseClass, pack);
			}
		}
		try {
			JSONObject jsonObject = new JSONObject(response);
			pack.appendExtras(jsonObject, extras);
			if (pack.isSuccess(jsonObject)) {
				String data;
				// When the requested type is the enclose class itself, the whole body is parsed
				// instead of the data field.
				if (encloseClass.getName().equals(actualTypeName)) {
					//actual type is enclose type
					data = response;
				} else {
					data = pack.getData(jsonObject);
				}
				// A missing data key gives null, a JSON null gives the text "null", and an empty
				// object gives "{}"; all three become error -3000.
				if (data == null || "null".equals(data) || "{}".equals(data)) {
					throw new ParseException(new zalridex.base.error.Error(-3000));
				} else if ("java.lang.String".equals(actualTypeName)) {
					return data;
				}
				return parseData(data, mType);
			} else {
				// A non-matching code becomes a BusinessError with the business code (empty when
				// absent), the message and the raw body.
				throw new ParseException(new BusinessError(pack.getBusiCode(jsonObject), pack.getMessage(jsonObject), response));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParseException(new zalridex.base.error.Error(-1300, "failed to parse response", response));
		}
	}


	/**
	 * Builds a new Gson on each call; Gson failures become error -1300 carrying the payload text.
	 */
	protected Object parseData(String data, Type type) throws ParseException {
		GsonBuilder gsonBuilder = new GsonBuilder();

		// 将Long类型的时间戳智能选择日期
		gsonBuilder.registerTypeAdapter(Long.class, new LongAdapter());

		Gson gson = gsonBuilder.create();
		try {
			return gson.fromJson(data, type);
		} catch (JsonParseException e) {
			e.printStackTrace();
			throw new ParseException(new zalridex.base.error.Error(-1300, "failed to parse data", data));
		}
	}

	/**
	 * Reads a Long from a number or numeric text, or from text shaped yyyy-MM-dd HH:mm:ss read in
	 * the default locale and time zone as epoch milliseconds; anything else yields null instead of
	 * an exception.
	 */
	private static class LongAdapter implements JsonDeserializer<Long> {
		@Override
		public Long deserialize(JsonElement element, Type typeOfT,  JsonDeserializationContext context) throws JsonParseException {
			if (null == element) {
				return null;
			} else {
				try {
					return element.getAsLong();
				} catch (Exception e) {

					try {
						SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						return sf.parse(element.getAsString()).getTime();
					}catch (Exception et){
						return null;
					}
				}

			}
		}
	}

	private static class EnclosePack {
		private String code;
		private String[] message = {};
		private String[] data = {};
		private String busiCode;
		private String successCode;
		private String[] extraKeys = {};
		private String[] extraNames = {};

		private EnclosePack() {
		}

		/**
		 * Only fields declared directly on the class are scanned. A Code field gives the status
		 * key and its expected value, and its other annotations are ignored. Message and Data
		 * fields collect fallback keys in reflection order, and when Code or BusiCode is repeated,
		 * the last field seen wins.
		 */
		static EnclosePack extract(Class encloseClass) {
			EnclosePack result =  new EnclosePack();
			Field[] fields = encloseClass.getDeclaredFields();
			for(Field field : fields) {
				Code codeAnno = field.getAnnotation(Code.class);
				if(codeAnno != null) {
					result.code = field.getName();
					result.successCode = codeAnno.code();
				} else {
					if(field.getAnnotation(Message.class) != null) {
						result.message = result.add(result.message, field.getName());
					}
					if(field.getAnnotation(Data.class) != null) {
						result.data = result.add(result.data, field.getName());
					}
					if(field.getAnnotation(BusiCode.class) != null) { //BusiCode
						result.busiCode = field.getName();
					}
					Extra extra = field.getAnnotation(Extra.class);
					if(extra != null) {
						result.extraKeys = result.add(result.extraKeys, field.getName());
						result.extraNames = result.add(result.extraNames, extra.name());
					}
				}

			}
			return result;
		}

		private String[] add(String[] dst, String value) {
			String[] tmp = new String[dst.length + 1];
			System.arraycopy(dst, 0, tmp, 0, dst.length);
			tmp[dst.length] = value;
			return tmp;
		}

		private boolean isSuccess(JSONObject jsonObject) throws ParseException {
			try {
				String returnCode = jsonObject.getString(code);
				// The returned code is compared as a string, so the annotation value must match
				// its text exactly.
				return successCode.equals(returnCode);
			} catch (JSONException e) {
				String response = jsonObject.toString();
				throw new ParseException(new zalridex.base.error.Error(-1300, "failed to find code: " + code + " in " +response, response));
			}
		}

		private String getMessage(JSONObject jsonObject) {
			return getString(message, jsonObject);
		}

		private String getData(JSONObject jsonObject) {
			return getString(data, jsonObject);
		}

		private String getBusiCode(JSONObject jsonObject) {
			return jsonObject.optString(busiCode);
		}

		private void appendExtras(JSONObject jsonObject, Map<String, String> extras) {
			for(int i = 0; i < extraKeys.length; i++) {
				try {
					// Each Extra field's JSON value is stored in extras under the annotation's
					// name; missing keys are logged and skipped, so extras must be a mutable map.
					extras.put(extraNames[i], jsonObject.getString(extraKeys[i]));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * The first key present wins. Missing keys are skipped; null when none is present.
		 */
		private String getString(String[] keys, JSONObject response) {
			if(keys.length == 0){
				return null;
			}
			try {
				for (String key : keys) {
					if (!response.has(key)) continue;
					String ret = response.getString(key);
					if (ret != null) {
						return ret;
					}
				}
				return null;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
