/*
 * Storage places an app can use, each carrying its read and write permissions and whether backup
 * is allowed. Constants built from stExternalFiles copy its settings, and getPath turns the
 * stExternalFiles_ subtypes into folders inside the app's external files directory. codeOf and
 * fromCode store constants as ordinals, so adding or reordering constants changes what saved codes
 * mean.
 */
package app.core.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import app.core.ArrayUtils;
import app.data.model.FileUtils;
import app.data.model.PermissionUtils.Permission;

import java.io.File;

public enum StorageLocation
{
	stInternalSd,
	stInternalSd_NoAutoBackup,
	stCache,
	/**
	 * Only these two constants get permission arrays; every other constant uses the no-argument
	 * constructor or copies stExternalFiles.
	 */
	stExternalCache(cachePermissions(true), cachePermissions(false), true),
	stExternalFiles(filesPermissions(true), filesPermissions(false), true),
	/**
	 * The copy constructor reads the fields of stExternalFiles, which works only because that
	 * constant is declared earlier; a reference to a later constant would still be null here and
	 * fail.
	 */
	stExternalFiles_ALARMS(stExternalFiles),
	stExternalFiles_AUDIOBOOKS(stExternalFiles),
	stExternalFiles_DCIM(stExternalFiles),
	stExternalFiles_DOCUMENTS(stExternalFiles),
	stExternalFiles_DOWNLOADS(stExternalFiles),
	stExternalFiles_MOVIES(stExternalFiles),
	stExternalFiles_MUSIC(stExternalFiles),
	stExternalFiles_NOTIFICATIONS(stExternalFiles),
	stExternalFiles_PICTURES(stExternalFiles),
	stExternalFiles_PODCASTS(stExternalFiles),
	stExternalFiles_RINGTONES(stExternalFiles),
	stExternalFiles_SCREENSHOTS(stExternalFiles),
	stAsset,
	stAsset_WithBackup,
	stAsset_WithBackupExternal(stExternalFiles),
	stExternalSd_AppFolder(stExternalFiles);

	/**
	 * Returning null leaves isPermissionNeeded false; below KITKAT the single read or write
	 * permission from permissionFor applies instead.
	 */
	private static final Permission[] cachePermissions(boolean arForRead)
	{
		// no permissions are requested from API 19 on
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? null : permissionFor(arForRead);
	}

	private static final Permission[] filesPermissions(boolean arForRead)
	{
		return cachePermissions(arForRead);
	}

	/**
	 * Picks an Environment directory type and, where that type is newer than the running API, a
	 * plain subfolder name instead. Example: stExternalFiles_DOCUMENTS below KITKAT gives
	 * getExternalFilesDir(null) plus Documents plus aPart; every unlisted constant takes the
	 * default branch and gets the root external files directory plus aPart.
	 */
	public static final String getPath(Context aContext, StorageLocation aLocation, String aPart)
	{
		final String lPart1;
		String lPart2;

		lPart2 = "";

		switch (aLocation)
		{
			case stExternalFiles_ALARMS:
				lPart1 = Environment.DIRECTORY_ALARMS;
				break;
			case stExternalFiles_AUDIOBOOKS:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				{
					lPart1 = Environment.DIRECTORY_AUDIOBOOKS;
				}
				else
				{
					lPart1 = null;
					lPart2 = "Audiobooks";
				}
				break;
			case stExternalFiles_DCIM:
				lPart1 = Environment.DIRECTORY_DCIM;
				break;
			case stExternalFiles_DOCUMENTS:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
					lPart1 = Environment.DIRECTORY_DOCUMENTS;
				}
				else
				{
					lPart1 = null;
					lPart2 = "Documents";
				}
				break;
			case stExternalFiles_DOWNLOADS:
				lPart1 = Environment.DIRECTORY_DOWNLOADS;
				break;
			case stExternalFiles_MOVIES:
				lPart1 = Environment.DIRECTORY_MOVIES;
				break;
			case stExternalFiles_MUSIC:
				lPart1 = Environment.DIRECTORY_MUSIC;
				break;
			case stExternalFiles_NOTIFICATIONS:
				lPart1 = Environment.DIRECTORY_NOTIFICATIONS;
				break;
			case stExternalFiles_PICTURES:
				lPart1 = Environment.DIRECTORY_PICTURES;
				break;
			case stExternalFiles_PODCASTS:
				lPart1 = Environment.DIRECTORY_PODCASTS;
				break;
			case stExternalFiles_RINGTONES:
				lPart1 = Environment.DIRECTORY_RINGTONES;
				break;
			case stExternalFiles_SCREENSHOTS:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				{
					lPart1 = Environment.DIRECTORY_SCREENSHOTS;
				}
				else
				{
					lPart1 = null;
					lPart2 = "Screenshots";
				}
				break;
			default:
				lPart1 = null;
		}

		return buildPath(aContext, lPart1, lPart2, aPart);
	}

	/**
	 * Returns null without a Context or when getExternalFilesDir returns null, as it does while
	 * shared storage is unavailable. Otherwise each part is appended to the previous normalized
	 * string, and the result is normalized again.
	 */
	private static final String buildPath(Context aContext, String aType, String aPart1, String aPart2)
	{

		if (aContext == null)
		{
			return null;
		}
		else
		{
			final File lDir;
			String lResult;

			lDir = aContext.getExternalFilesDir(aType);

			if (lDir == null)
			{
				return null;
			}
			else
			{
				lResult = FileUtils.normalizeDirPath(lDir.getAbsolutePath());
				lResult = FileUtils.normalizeDirPath(lResult + aPart1);
				lResult = FileUtils.normalizeDirPath(lResult + aPart2);

				return lResult;
			}
		}
	}

	private static final Permission[] permissionFor(boolean arForRead)
	{
		if (arForRead)
		{
			return new Permission[]
			{Permission.permissionReadExternalStorage};
		}
		else
		{
			return new Permission[]
			{Permission.permissionWriteExternalStorage};
		}
	}

	public static final Permission[] permissionsOf(final StorageLocation aLocation, final boolean arForRead)
	{
		return aLocation != null ? aLocation.getPermissions(arForRead) : null;
	}

	/**
	 * Linear search for the constant whose ordinal equals aCode; an unknown code such as -1 or 99
	 * falls back to the first constant, stInternalSd, and does not fail.
	 */
	public static final StorageLocation fromCode(final int aCode)
	{
		final StorageLocation[] lItems;
		boolean lCond;
		int lIndex;

		lItems = StorageLocation.values();
		lCond = false;
		lIndex = 0;

		while (!lCond && (lIndex < lItems.length))
		{
			lCond = aCode == lItems[lIndex].getIndex();
			if (!lCond)
			{
				lIndex++;
			}
		}

		if (lCond)
		{
			return lItems[lIndex];
		}
		else
		{
			return lItems[0];
		}
	}

	/**
	 * A null value gives 0, which fromCode maps back to stInternalSd.
	 */
	public static final int codeOf(final StorageLocation aValue)
	{
		return aValue != null ? aValue.getIndex() : 0;
	}

	// --- instance ---

	private final Permission[] readPermissions;
	private final Permission[] writePermissions;
	/**
	 * Derived from the two arrays: true when either holds at least one entry as counted by
	 * ArrayUtils.lengthOfObjects.
	 */
	private final boolean needsPermission;
	private final boolean backupAllowed;

	/**
	 * Default for plain constants: no permissions, so isPermissionNeeded is false, and backup is
	 * not allowed.
	 */
	private StorageLocation()
	{
		this(null, null, false);
	}

	private StorageLocation(StorageLocation aLocation)
	{
		this.readPermissions = aLocation.readPermissions;
		this.writePermissions = aLocation.writePermissions;
		this.needsPermission = aLocation.needsPermission;
		this.backupAllowed = aLocation.backupAllowed;
	}

	private StorageLocation(Permission[] aReadPermissions, Permission[] aWritePermissions, boolean arBackupAllowed)
	{
		this.readPermissions = aReadPermissions;
		this.writePermissions = aWritePermissions;
		this.needsPermission = ArrayUtils.lengthOfObjects(aReadPermissions) > 0
				|| ArrayUtils.lengthOfObjects(aWritePermissions) > 0;
		this.backupAllowed = arBackupAllowed;
	}

	public final Permission[] getPermissions(boolean arForRead)
	{
		return arForRead ? readPermissions : writePermissions;
	}

	public final boolean isBackupAllowed()
	{
		return backupAllowed;
	}

	public final boolean isPermissionNeeded()
	{
		return needsPermission;
	}

	public final int getIndex()
	{
		return this.ordinal();
	}
}
