package com.google.myjson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Stand-in for the repackaged Gson's TypeToken (package com.google.myjson.reflect): used as an
 * anonymous subclass, new TypeToken<X>() {}, whose generic superclass keeps X at runtime;
 * getType() gives X for the Gson stand-in beside it.
 */
public class TypeToken<T> {

	private final Type mType;

	protected TypeToken() {
		ParameterizedType superclass = (ParameterizedType) getClass().getGenericSuperclass();
		mType = superclass.getActualTypeArguments()[0];
	}

	public Type getType() {
		return mType;
	}
}
