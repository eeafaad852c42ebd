/*
 * A ValueList subtype that adds no members of its own.
 */
package d.a.d.m.locale;

public final class DefaultValueList extends ValueList
{
}
