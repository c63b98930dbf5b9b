package com.drateto.quote2;

/**
 * Inherits ProtectedRequest unchanged. KLineRequest uses it for the cff k-line request.
 */
public final class CffRequest extends ProtectedRequest
{
}
