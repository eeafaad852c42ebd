/*
 * Gives enums an integer code, with static helpers that pass code lookup, code retrieval and
 * next-value lookup on to EnumUtil.
 */
package app.model;

import app.core.EnumUtil;

public interface CodedEnum {

	int getCode();

	final static class CodedEnumUtil {

		public static final <E extends CodedEnum> E fromCode(E[] values, int code){
			return EnumUtil.fromCode(values, code);
		}

		public static final <E extends CodedEnum> int codeOf(E item){
			return EnumUtil.codeOf(item);
		}

		public static final <E extends CodedEnum> E nextOf(E[] values, E item){
			return EnumUtil.next(values, item);
		}

	}

}
