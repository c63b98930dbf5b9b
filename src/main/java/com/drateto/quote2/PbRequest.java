/*
 * Adds nothing to ProtectedRequest; KLineRequest sends its factor request through it.
 */
package com.drateto.quote2;

public final class PbRequest extends ProtectedRequest
{
}
