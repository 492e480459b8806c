/*
 * Builds the app's root Compose UI. It first picks mock or real implementations of token storage,
 * key-value storage, restaurant data and location from BuildConfig.USE_MOCK, then creates one
 * session view model from them. A first-run onboarding screen replaces everything else until it is
 * finished. After that, a Scaffold shows a bottom bar only on the four tab routes, and a NavHost
 * maps each route to its screen, handing all of them the same repository and the resolved
 * standard. Saved, Profile and Add-place show the sign-in screen while the session is
 * unauthenticated, and tab switches go through navigateTab.
 */
package com.melbelix.halalfinder.ui.navigation

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.navArgument
import com.melbelix.halalfinder.BuildConfig
import com.melbelix.halalfinder.addplace.AddPlaceScreen
import com.melbelix.halalfinder.auth.AuthScreen
import com.melbelix.halalfinder.data.AndroidLocationProvider
import com.melbelix.halalfinder.data.HalalFinderApi
import com.melbelix.halalfinder.data.InMemoryKeyValueStore
import com.melbelix.halalfinder.data.InMemoryTokenStore
import com.melbelix.halalfinder.data.LocalStandardStore
import com.melbelix.halalfinder.data.LocationProvider
import com.melbelix.halalfinder.data.MockLocationProvider
import com.melbelix.halalfinder.data.MockRestaurantRepository
import com.melbelix.halalfinder.data.RemoteRestaurantRepository
import com.melbelix.halalfinder.data.RestaurantRepository
import com.melbelix.halalfinder.data.SharedPrefsKeyValueStore
import com.melbelix.halalfinder.data.SharedPrefsTokenStore
import com.melbelix.halalfinder.data.TokenProvider
import com.melbelix.halalfinder.data.TokenStore
import com.melbelix.halalfinder.data.standard
import com.melbelix.halalfinder.data.mockUser
import com.melbelix.halalfinder.detail.DetailScreen
import com.melbelix.halalfinder.map.MapScreen
import com.melbelix.halalfinder.onboarding.OnboardingScreen
import com.melbelix.halalfinder.profile.ProfileScreen
import com.melbelix.halalfinder.saved.SavedScreen
import com.melbelix.halalfinder.search.SearchScreen
import com.melbelix.halalfinder.session.SessionViewModel
import com.melbelix.halalfinder.session.SessionViewModelFactory
import com.melbelix.halalfinder.ui.theme.HalalFinderColors

@Composable
fun HalalFinderNavGraph(navController: NavHostController) {
    val context = LocalContext.current
    // One remembered instance goes both into HalalFinderApi.create and into
    // SessionViewModelFactory, so the API client and the session share the same provider object
    // across recompositions.
    val tokenProvider = remember { TokenProvider() }
    // Real builds persist the session across restarts; mock builds keep it in memory.
    // SharedPreferences also backs first-launch onboarding + the standard answer.
    val tokenStore: TokenStore = remember {
        // The application context is passed instead of the composition's context, so the store
        // does not keep a reference to the hosting Activity.
        if (BuildConfig.USE_MOCK) InMemoryTokenStore() else SharedPrefsTokenStore(context.applicationContext)
    }
    val localStandardStore = remember {
        LocalStandardStore(if (BuildConfig.USE_MOCK) InMemoryKeyValueStore()
        else SharedPrefsKeyValueStore(context.applicationContext))
    }
    // Created once and passed to every screen below, so all screens read and write through this
    // single repository instance.
    val repository: RestaurantRepository = remember {
        if (BuildConfig.USE_MOCK) MockRestaurantRepository()
        else RemoteRestaurantRepository(HalalFinderApi.create(tokenProvider = tokenProvider))
    }
    val locationProvider: LocationProvider = remember {
        if (BuildConfig.USE_MOCK) MockLocationProvider()
        else AndroidLocationProvider(context.applicationContext)
    }

    // Mock builds start with a pre-filled user; real builds authenticate on demand.
    val session: SessionViewModel = viewModel(
        factory = SessionViewModelFactory(
            repository, tokenStore, tokenProvider,
            initialUser = if (BuildConfig.USE_MOCK) mockUser else null,
            localStandardStore = localStandardStore,
        )
    )
    // Real builds: restore a persisted session (mock users are seeded).
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs when the graph first enters composition and not on later
        // recompositions. Mock builds skip it because the factory already received initialUser.
        if (!BuildConfig.USE_MOCK) session.restore()
    }
    // Collection pauses while the lifecycle is below STARTED. Each new session state recomposes
    // the graph, including the auth checks and the standard below.
    val sessionState by session.uiState.collectAsStateWithLifecycle()

    // First run shows the standard question; after that discovery follows the signed-in
    // account's standard, or else the chosen one.
    var onboarded by remember { mutableStateOf(localStandardStore.hasOnboarded()) }
    // Both values are read from the store only once. After that they live in Compose state, so
    // onFinish must update the store and the state together.
    var localStandard by remember { mutableStateOf(localStandardStore.loadStandard()) }
    if (!onboarded) {
        // A null answer still marks onboarding done, so the question is not asked again, and
        // localStandard becomes null. A non-null answer is also persisted for later launches.
        OnboardingScreen(onFinish = { answer ->
            if (answer != null) localStandardStore.saveStandard(answer)
            localStandardStore.markOnboarded()
            localStandard = answer
            onboarded = true
        })
        // Returning early keeps the Scaffold and NavHost out of composition. When onboarded flips
        // to true, recomposition continues past this point.
        return
    }
    // The signed-in account's standard takes precedence. For example, a user with standard A and a
    // local choice B gives A; a signed-out user gives B; if both are null, Search and Map receive
    // null.
    val standard = sessionState.currentUser?.standard ?: localStandard

    val backStackEntry by navController.currentBackStackEntryAsState()
    // destination.route is the route pattern, not the filled-in path, so a detail page reports
    // Routes.DETAIL whatever its id. That keeps the bar hidden on detail and add-place.
    val currentRoute = backStackEntry?.destination?.route
    // Only the tab routes show the bar.
    val showBottomBar = currentRoute in setOf(Routes.SEARCH, Routes.MAP, Routes.SAVED, Routes.PROFILE)

    Scaffold(
        bottomBar = {
            if (showBottomBar) {
                // Built once per bar composition and shared by all four items, so they stay
                // visually consistent.
                val itemColors = NavigationBarItemDefaults.colors(
                    selectedIconColor = HalalFinderColors.green,
                    selectedTextColor = HalalFinderColors.green,
                    indicatorColor = HalalFinderColors.ownedSoft,
                    unselectedIconColor = HalalFinderColors.muted,
                    unselectedTextColor = HalalFinderColors.muted,
                )
                NavigationBar(containerColor = HalalFinderColors.background) {
                    // Selection is an exact string match against the current route pattern, so no
                    // tab is highlighted while a non-tab route is on top.
                    NavigationBarItem(
                        selected = currentRoute == Routes.SEARCH,
                        onClick = { navigateTab(navController, Routes.SEARCH) },
                        icon = { Icon(Icons.Default.Search, contentDescription = null) },
                        label = { Text("Discover") },
                        colors = itemColors,
                    )
                    NavigationBarItem(
                        selected = currentRoute == Routes.MAP,
                        onClick = { navigateTab(navController, Routes.MAP) },
                        icon = { Icon(Icons.Default.Map, contentDescription = null) },
                        label = { Text("Map") },
                        colors = itemColors,
                    )
                    NavigationBarItem(
                        selected = currentRoute == Routes.SAVED,
                        onClick = { navigateTab(navController, Routes.SAVED) },
                        icon = { Icon(Icons.Default.Bookmark, contentDescription = null) },
                        label = { Text("Saved") },
                        colors = itemColors,
                    )
                    NavigationBarItem(
                        selected = currentRoute == Routes.PROFILE,
                        onClick = { navigateTab(navController, Routes.PROFILE) },
                        icon = { Icon(Icons.Default.Person, contentDescription = null) },
                        label = { Text("Profile") },
                        colors = itemColors,
                    )
                }
            }
        },
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = Routes.SEARCH,
            modifier = Modifier.padding(innerPadding),
        ) {
            // Search is the start destination, so it is the first screen after onboarding. Its
            // detail and add-place callbacks push new entries with plain navigate, not
            // navigateTab.
            composable(Routes.SEARCH) {
                SearchScreen(
                    repository = repository,
                    onOpenRestaurant = { id -> navController.navigate(Routes.detail(id)) },
                    onAddPlace = { navController.navigate(Routes.ADD_PLACE) },
                    standard = standard,
                )
            }
            composable(Routes.MAP) {
                MapScreen(
                    repository = repository,
                    locationProvider = locationProvider,
                    onOpenRestaurant = { id -> navController.navigate(Routes.detail(id)) },
                    standard = standard,
                )
            }
            composable(Routes.SAVED) {
                // The route stays Routes.SAVED during sign-in. Once isAuthenticated turns true,
                // this same destination recomposes into SavedScreen without any navigation.
                if (sessionState.isAuthenticated) {
                    SavedScreen(
                        repository = repository,
                        onOpenRestaurant = { id -> navController.navigate(Routes.detail(id)) },
                    )
                } else {
                    AuthScreen(session = session, repository = repository)
                }
            }
            // This follows the same auth switch as Saved, which is why Detail's sign-in action
            // sends users here.
            composable(Routes.PROFILE) {
                if (sessionState.isAuthenticated) {
                    ProfileScreen(session = session, repository = repository)
                } else {
                    AuthScreen(session = session, repository = repository)
                }
            }
            // This destination is pushed on top of whatever opened it. Cancel and submit both pop
            // back to that screen, and the auth fallback appears here too if a signed-out user
            // reaches it.
            composable(Routes.ADD_PLACE) {
                if (sessionState.isAuthenticated) {
                    AddPlaceScreen(
                        repository = repository,
                        locationProvider = locationProvider,
                        onCancel = { navController.popBackStack() },
                        onSubmitted = { navController.popBackStack() },
                    )
                } else {
                    AuthScreen(session = session, repository = repository)
                }
            }
            // The restaurantId argument is declared as a string and filled in from the path that
            // Routes.detail(id) builds.
            composable(
                route = Routes.DETAIL,
                arguments = listOf(navArgument("restaurantId") { type = NavType.StringType }),
            ) { entry ->
                val id = entry.arguments?.getString("restaurantId") ?: return@composable
                DetailScreen(
                    restaurantId = id,
                    onBack = { navController.popBackStack() },
                    repository = repository,
                    isAuthenticated = sessionState.isAuthenticated,
                    onSignIn = { navigateTab(navController, Routes.PROFILE) },
                )
            }
        }
    }
}

/**
 * Every bottom-bar item and Detail's sign-in action go through this helper. It keeps one back
 * stack per tab instead of piling tab screens on top of each other.
 */
private fun navigateTab(navController: NavHostController, route: String) {
    navController.navigate(route) {
        // Pops every entry above the graph's start destination and saves their state, so a tab's
        // nested screens can come back when that tab is selected again.
        popUpTo(navController.graph.startDestinationId) { saveState = true }
        // Tapping the tab that is already on top does not push a second copy of it.
        launchSingleTop = true
        // Brings back any state saved for this route by an earlier popUpTo with saveState, instead
        // of building the destination fresh.
        restoreState = true
    }
}
