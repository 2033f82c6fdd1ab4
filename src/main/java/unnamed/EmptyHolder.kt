package unnamed

/**
 * Has no members, so instances can only be told apart by type or identity.
 */
internal class EmptyHolder
