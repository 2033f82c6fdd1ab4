/*
 * Describes a callable member that can be invoked by position or by a parameter map, and exposes
 * its parameters, return type, type parameters, visibility and modifier flags.
 */
package unnamed

public interface CallableMember<out R> : KCallableBase {
    public val parameters: List<CallableParameter>
    public fun call(vararg args: Any?): R
    public fun callBy(args: Map<CallableParameter, Any?>): R
    public val returnType: TypeRef
    public val typeParameters: List<Any>
    public val visibility: MemberVisibility?
    public val isFinal: Boolean
    public val isOpen: Boolean
    public val isAbstract: Boolean
    public val isSuspend: Boolean
}
