// Stand-in for Branch's BranchError (Branch's Android SDK is not served to this build; see Branch).
package branch

class BranchError(val errorMessage: String)
