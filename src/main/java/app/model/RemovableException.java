/*
 * Exception that carries a CompositeText description and a removable flag, which is checked
 * against an interruptible target. The details come from the constructor, from a wrapped
 * RemovableException, or are built lazily from the cause. getMessage and getLocalizedMessage both
 * render those details through describe.
 */
package app.model;

import app.core.StringUtils;
import app.resources.ids.StringIds;
import app.data.model.ClassNames;
import app.data.model.DebugLog;
import app.text.model.CompositeText;
import app.ui.worker.Interruptible;

public final class RemovableException extends Exception {

	private boolean removable = false;
	private CompositeText details;

	public RemovableException(CompositeText details){
		this(details, null);
	}

	public RemovableException(CompositeText details, Throwable cause){
		super("", cause);

		// With no details given, it takes them from a wrapped RemovableException so the chain
		// keeps its first description.
		if(details == null && cause instanceof RemovableException){
			details = ((RemovableException)cause).details;
		}

		this.details = details;
	}

	public RemovableException(String details){
		this(details, null);
	}

	public RemovableException(String details, Throwable cause){
		// Blank strings become null details, which getDetails later builds from the cause.
		this(StringUtils.hasText(details) ? new CompositeText().appendString(details) : null, cause);
	}

	public RemovableException(Throwable cause){
		this((CompositeText) null, cause);
	}

	public static final CompositeText buildDetails(Object context, Throwable cause){
		if(cause instanceof RemovableException){
			return ((RemovableException)cause).getDetails();
		}
		CompositeText text = new CompositeText();
		text.appendString("Error: ");
		// Uses the cause's own message when it has text. Otherwise it falls back to the context
		// name followed by the no-message string resource.
		String errorText = cause == null ? null : cause.getLocalizedMessage();
		if(StringUtils.hasText(errorText)){
			text.appendString(errorText);
		}else{
			text.appendString(ClassNames.nameOf(context)).appendString(": ")
					.appendResId(StringIds.noMessage);
		}
		return text;
	}

	public final CompositeText getDetails(){
		// Built on first use and then kept. With no cause, the text is the name of this exception
		// plus the no-message resource.
		if(details == null){
			details = buildDetails(this, getCause());
		}
		return details;
	}

	public final boolean canRemove(Interruptible target){
		// Removal is allowed only when the exception is marked removable and the target has not
		// been interrupted.
		if(removable){
			if(target.isInterrupted()){
				if(DebugLog.enabled){
					DebugLog.debug(this, "file marked as removable, but caller is interrupted");
				}
				return false;
			}
			return true;
		}
		return false;
	}

	public final RemovableException markRemovable(){
		if(DebugLog.enabled){
			DebugLog.debug(this, "file marked as removable");
		}

		removable = true;

		return this;
	}

	@Override
	public final String getLocalizedMessage(){
		return getMessage();
	}

	@Override
	public final String getMessage(){
		return getDetails().describe();
	}

}
