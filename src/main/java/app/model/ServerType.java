/*
 * Lists server types, each with a fixed integer code; the codes skip 1 to 4. Static helpers find a
 * type by its code, or the type that follows another, through the shared CodedEnum utilities.
 */
package app.model;

public enum ServerType implements CodedEnum {

	atCsTools(0),
	atSyrConnect(5),
	atWisConnect(6),
	atKudibi(7),
	atOvApp(8),
	atWilo(9),
	atEmb(10),
	atDehoust(11),
	atZvplan(12),
	atOeltankschau(13);

	private final int code;

	private ServerType(int code){
		this.code = code;
	}

	public static final ServerType fromCode(int code){
		return CodedEnumUtil.fromCode(ServerType.values(), code);
	}

	public static final int codeOf(ServerType type){
		return CodedEnumUtil.codeOf(type);
	}

	public static final ServerType nextOf(ServerType type){
		return CodedEnumUtil.nextOf(ServerType.values(), type);
	}

	@Override
	public final int getCode(){
		return code;
	}

}
