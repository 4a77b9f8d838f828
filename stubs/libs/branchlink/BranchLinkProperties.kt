// Stand-in for Branch's link properties (Branch's Android SDK is not served to this build; see
// branch.Branch). The app only receives it, so it carries no members.
package branchlink

class BranchLinkProperties
