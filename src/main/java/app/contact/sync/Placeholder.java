package app.contact.sync;

/**
 * Declares no members.
 */
class Placeholder {
}
