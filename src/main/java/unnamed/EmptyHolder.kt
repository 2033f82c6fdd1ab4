package unnamed

/**
 * Has no members, so instances can only be told apart by type or identity.
 * Has no members, so every instance carries no data.
 */
class EmptyHolder
