// Stand-in for the share SDK's SSO listener (outside code, not served): an authorize listener
// given to startAuthorize asks for an SSO attempt through the platform's installed client first.
package cn.sharesdk.framework.authorize;

public interface SSOListener extends AuthorizeListener {
}
