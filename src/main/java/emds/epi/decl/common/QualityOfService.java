/*
 * Lists three quality-of-service levels, with UNDEFINED as the first constant.
 */
package emds.epi.decl.common;

public enum QualityOfService {
    UNDEFINED,
    VOLATILE,
    PERSISTENT
}
