/*
 * Converts between Java objects and JSON with Gson, building a new Gson instance on each call.
 * Serialization writes null fields explicitly. Single-object parsing registers a String adapter so
 * JSON nulls read into String values become empty strings, and it returns a fresh instance of the
 * target class when the input is malformed.
 */
package cn.com.obmenix.pdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * JSON 序列化工具
 */
public class GsonUtils {

	private GsonUtils() {
		
	}
	
	/**
	 * 将对象集转换为JSon字符串数组
	 * 示例：<pre>
	 * List&lt;String&gt; companyList = new ArrayList&lt;String&gt;();
	 * java.lang.reflect.Type companyListType = new TypeToken&lt;List<String>&gt;() {}.getType();
	 * GsonUtils.toJsonList(companyList, companyListType);
	 * </pre>
	 * @param infoListType 对象集合类型
	 */
	public static <T> String toJsonList(List<T> list, Type infoListType) {
		// The explicit type carries the element type, which the list's runtime class loses to
		// erasure.
		return new Gson().toJson(list, infoListType);
	}
	
	/**
	 * 将JSon字符串数组转换为对象集
	 * 示例：<pre>
	 * List&lt;String&gt; companyList = new ArrayList&lt;String&gt;();
	 * java.lang.reflect.Type companyListType = new TypeToken&lt;List<String>&gt;() {}.getType();
	 * GsonUtils.fromJsonList(companyJson, companyListType);
	 * </pre>
	 * @param infoListType 对象集合类型
	 */
	public static <T> List<T> fromJsonList(String jsonList, Type infoListType) {
		// The cast is unchecked: the elements are whatever Gson builds for infoListType.
		return new Gson().fromJson(jsonList, infoListType);
	}
	
	/**
	 * 将对象转换为JSon字符串（包含null字段）
	 */
	public static <T> String toJson(T info) {
		return new GsonBuilder().serializeNulls().create().toJson(info);
	}
	
	/**
	 * 将JSon字符串转换为对象，null字符串读为空字符串；解析失败时返回新建的空对象
	 */
	public static <T> T fromJson(String json, Class<T> clz){
		// The factory covers every String that Gson reads, including nested fields and String
		// elements of collections.
		Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
		try{
	    	return gson.fromJson(json, clz);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			try {
				// Needs an accessible no-argument constructor; otherwise the failure is rethrown
				// as a RuntimeException that keeps only the message.
				return clz.newInstance();
			} catch (Exception e1) {
				e1.printStackTrace();
				throw new RuntimeException(e1.getMessage());
			}
		}
	}
	
	private static class StringAdapter extends TypeAdapter<String> {

		@Override
		public String read(JsonReader reader) throws IOException {
			// A JSON null is consumed and becomes ""; any other token goes to nextString, which
			// also returns numbers as their text.
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();
				return "";
			}
			return reader.nextString();
		}

		@Override
		public void write(JsonWriter writer, String value) throws IOException {
			if (value == null) {
				writer.nullValue();
				return;
			}
			writer.value(value);
		}

	}
	private static class StringAdapterFactory implements TypeAdapterFactory {

		@Override
		public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
			// Returning null makes Gson use its built-in adapters for every type except String.
			if(type.getRawType() != String.class) {
	            return null;
	        }
			else {
				@SuppressWarnings("unchecked")
				TypeAdapter<T> adapter = (TypeAdapter<T>) new StringAdapter();
				return adapter;
			}
		}

	}
}
