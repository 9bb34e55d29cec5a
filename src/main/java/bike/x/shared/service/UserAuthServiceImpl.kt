/*
 * Keeps the app's login state in step with Firebase Authentication and exposes it as a flow of
 * AuthUserState values. The init block listens for auth changes and turns each signed-in Firebase
 * user into a User through usersService. It then fetches a fresh ID token and publishes LoggedIn
 * or NotLoggedIn into _authUserState. For a resolved user, it also points chatService at that user
 * and creates a subscription when none exists. The sign-in and sign-up methods call Firebase
 * directly and return the first User found for the account, while the listener updates the shared
 * state; refreshAccessToken writes that state itself from a single read.
 */
package bike.x.shared.service

import bike.x.shared.models.AppConfig
import bike.x.shared.models.data.SubscriptionData
import bike.x.shared.models.data.User
import bike.x.shared.service.api.MessagingApi
import bike.x.shared.util.PerformActionState
import com.dranoren.kaluga.logging.debug
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.FirebaseUser
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class UserAuthServiceImpl : UserAuthService, KoinComponent {

  private companion object {
    @Deprecated("")
    const val PASSWORD_SIGN_IN_METHOD = "password"
  }

  private val appConfig: AppConfig by inject()
  private val chatService: ChatService by inject()
  private val firestoreService: FirestoreService by inject()
  internal val usersService: UsersService by inject()
  private val messagingService: MessagingApi by inject()

  private val auth = Firebase.auth
  private val coroutineScope = CoroutineScope(Dispatchers.Main.immediate)

  internal val _authUserState = MutableStateFlow<AuthUserState?>(null)
  /**
   * filterNotNull hides the initial null, so collectors wait until the first auth callback has
   * stored a real state.
   */
  override val authUserState: Flow<AuthUserState> = _authUserState.asStateFlow().filterNotNull()

  override val isEmailVerified: Boolean
    get() = auth.currentUser?.isEmailVerified == true

  override val isLoggedIn: Boolean
    get() = auth.currentUser != null

  /**
   * Read synchronously from the last stored state; it is null for NotLoggedIn, for a null state,
   * or before any state is set.
   */
  override val accessToken: String?
    get() = (_authUserState.value as? AuthUserState.LoggedIn)?.accessToken

  /**
   * Only LoggedIn states pass, so after sign-out subscribers simply receive nothing more rather
   * than an empty value.
   */
  override val loggedInUser: Flow<User> = authUserState
    .filterIsInstance<AuthUserState.LoggedIn>()
    .mapLatest { it.user }

  init {
    coroutineScope.launch {
      // collectLatest drops the previous account's user flow, which never completes, as soon as
      // the account changes or signs out.
      auth.authStateChanged.collectLatest {
        debug("Got firebase user: $it verified: ${it?.isEmailVerified}")
        if (it != null) {
          usersService.userFromFirebaseUser(it).collect { user ->
            debug("Got user: $user")
            // A null token stores null, which authUserState filters out, so collectors keep the
            // previous state while accessToken returns null.
            val state = if (user == null) AuthUserState.NotLoggedIn else
              it.getIdToken(true)?.let { token ->
                AuthUserState.LoggedIn(user, token)
              }
            _authUserState.value = state
            // This runs on every emission of the user flow, so chat setup and the subscription
            // check repeat each time the user data changes.
            if (user != null) {
              setUpChatService(user)
              createSubscriptionIfNeeded(user)
            }
          }
        } else {
          debug("Got anonymous/unknown user")
          _authUserState.value = AuthUserState.NotLoggedIn
        }
      }
    }
  }

  /**
   * Returns true only if the password method is listed; an account that uses other sign-in methods
   * only gives false.
   */
  override suspend fun checkAccountExists(email: String): Boolean =
    auth.fetchSignInMethodsForEmail(email)
      .contains(PASSWORD_SIGN_IN_METHOD)

  override suspend fun createUser(name: String, email: String, password: String): User? {
    val authResult = auth.createUserWithEmailAndPassword(email, password)
    val createdUser = authResult.user
    createdUser?.updateProfile(
      displayName = name,
    )
    createdUser?.email?.let {
      messagingService.sendEmailVerification(it)
    }

    // Returns the first User emitted for the new account, or null when Firebase returned no user
    // or the flow ends without emitting.
    return createdUser?.let { linkUser(it) }
  }

  override suspend fun signIn(email: String, password: String): User? {
    // Signing out first makes the listener publish NotLoggedIn before the new account is resolved.
    signOut()
    val authResult = auth.signInWithEmailAndPassword(email, password)
    val loggedInUser = authResult.user
    return loggedInUser?.let { linkUser(it) }
  }

  override suspend fun signInWithToken(token: String): User? {
    signOut()
    // Any exception from custom-token sign-in is caught and turned into a null result, so callers
    // cannot tell a failure from a missing user.
    val authResult = try {
      auth.signInWithCustomToken(token)
    } catch (e: Exception) {
      null
    } ?: return null
    return authResult.user?.let {
      // The current user is reloaded before it is linked.
      refreshUser()
      linkUser(it)
    }
  }

  override suspend fun refreshUser() {
    auth.currentUser?.reload()
  }

  override suspend fun signOut() {
    auth.signOut()
    auth.currentUser?.reload()
  }

  override suspend fun resetPassword(email: String) {
    messagingService.sendPasswordResetEmail(email)
  }

  override suspend fun sendEmailVerification() {
    // All failures, including those from the messaging service, are only logged, so callers cannot
    // tell whether the email went out.
    try {
      val currentUser = auth.currentUser
      if (currentUser != null) {
        val currentUserEmail = currentUser.email
        if (currentUserEmail != null) {
          messagingService.sendEmailVerification(currentUserEmail)
        } else {
          debug("Can't do ${::sendEmailVerification}: No email for ${currentUser.uid}")
        }
      } else {
        debug("Can't do ${::sendEmailVerification}: No User logged in")
      }
    } catch (e: Exception) {
      debug("Can't do ${::sendEmailVerification}: $e")
    }
  }

  override suspend fun refreshAccessToken() {
    debug("Refreshing access token..")
    val currentUser = auth.currentUser
    val token = currentUser?.getIdToken(true)
    // A missing user or a missing token both publish NotLoggedIn and skip the user lookup.
    if (currentUser == null || token == null) {
      _authUserState.value = AuthUserState.NotLoggedIn
      return
    }

    // Only the current user document is read, so the call returns once its state is set.
    usersService.userFromFirebaseUser(currentUser).take(1).collect {
      if (it == null) {
        _authUserState.value = AuthUserState.NotLoggedIn
        return@collect
      }
      // A second forced refresh happens here, so the first token only decides whether to continue;
      // if this one is null, null is stored.
      val refreshedToken = currentUser.getIdToken(true)
      _authUserState.value = refreshedToken?.let { token -> AuthUserState.LoggedIn(it, token) }
    }

    debug("Access token refreshed")
  }

  /**
   * firstOrNull suspends until the first emission and then cancels the flow.
   */
  private suspend fun linkUser(firebaseUser : FirebaseUser): User? {
    return usersService.userFromFirebaseUser(firebaseUser).firstOrNull()
  }

  internal fun setUpChatService(user: User) {
    chatService.setUser(user)
  }

  internal suspend fun createSubscriptionIfNeeded(user: User) {
    // Only the first emission of the subscriptions flow is read; a flow that ends without emitting
    // counts as an empty list.
    val currentSubscriptions = user.userSubscriptions.firstOrNull() ?: listOf()

    debug("Valid user subscriptions: $currentSubscriptions")

    // Any non-empty list stops creation, so a new subscription is made only when none is found.
    if (currentSubscriptions.isNotEmpty()) {
      return
    }

    createSubscriptionFor(user)
  }

  private suspend fun createSubscriptionFor(user: User) {
    // The two Timestamp.now() calls are separate, so the created and updated times can differ
    // slightly.
    val subscriptionData = SubscriptionData(
      client = appConfig.client,
      subscriptionCreatedAt = Timestamp.now(),
      updatedAt = Timestamp.now(),
      active = true,
    )

    debug("Will create subscription for the client: $subscriptionData")

    val subscriptionCategory = FirestoreService.Category.Subscriptions(user.uid)
    // The document is written in one batch under the user's uid. A failure is only logged, but the
    // next user emission runs the check again.
    val result = firestoreService.batch(subscriptionCategory.create(subscriptionData))

    when (result) {
      is PerformActionState.Success -> {
        debug("Subscription added ${result.value}")
      }
      is PerformActionState.Failure -> {
        debug("Can't create subscription: $result")
      }
    }
  }
}
