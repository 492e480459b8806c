// HalalFinder stand-in backend.
//
// A small stand-in for the HalalFinder backend, for running the app on this machine. It is written
// from the app's API interface (data/HalalFinderApi.kt and its data classes), not from the real
// server. State lives in memory, seeded from seed.json next to this file; a restart resets it.
//
// Node.js 20, built-in modules only. Start: PORT=8787 node stubs/server.js
// Each state change is logged to stdout as one plain line.

'use strict';

const http = require('http');
const { URL } = require('url');
const crypto = require('crypto');
const fs = require('fs');

const PORT = Number(process.env.PORT) || 8787;
const THRESHOLD = 3;  // reports that hide a target, vouches that verify a place

// Halal levels from strictest to most cautious (the glossary's order).
const LEVELS = ['fully_halal', 'seafood_vegetarian_only', 'halal_meat_alcohol_served', 'self_reported', 'unverified'];
const FRESHNESS = ['fresh', 'aging', 'stale', 'flagged_closed'];

// ---------- store ----------

const seed = JSON.parse(fs.readFileSync(`${__dirname}/seed.json`, 'utf8'));
const places = new Map(seed.places.map((p) => [p.id, p]));  // id -> Restaurant (wire shape)
const reviews = seed.reviews.slice();                        // Review (wire shape)
const accounts = new Map();   // userId -> { user, password }
const idByEmail = new Map();  // lower-case email -> userId
const sessions = new Map();   // token -> userId
const saved = new Map();      // userId -> Set of place ids
const reports = new Map();    // 'review:<id>' | 'place:<id>' -> Set of userIds
const hidden = new Set();     // 'review:<id>' | 'place:<id>' at the report threshold
const vouches = new Map();    // placeId -> Set of userIds
const addedBy = new Map();    // placeId -> userId, for places submitted here
const confirmations = [];     // { userId, placeId, positive }
const codes = new Map();      // 'verify:<userId>' | 'reset:<email>' -> the 6-digit code

// ---------- helpers ----------

const now = () => new Date().toISOString();
const today = () => now().slice(0, 10);
const oneLine = (s, max = 200) => String(s).replace(/\s+/g, ' ').trim().slice(0, max);
const log = (line) => console.log(oneLine(line, 1000));
const randomId = (prefix) => `${prefix}-${crypto.randomBytes(6).toString('hex')}`;
const isEmail = (s) => typeof s === 'string' && /^[^\s@]+@[^\s@]+\.[^\s@]+$/.test(s.trim());
const normEmail = (s) => s.trim().toLowerCase();

class HttpError extends Error {
  constructor(status, message) { super(message); this.status = status; }
}
const fail = (status, message) => { throw new HttpError(status, message); };

function send(res, status, body) {
  if (body === undefined) { res.writeHead(status); res.end(); return; }
  // Null fields are left out of every response.
  const text = JSON.stringify(body, (k, v) => (v === null ? undefined : v));
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(text) });
  res.end(text);
}

// Reads a JSON object body; an empty body counts as {}.
function readBody(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    req.on('data', (c) => chunks.push(c));
    req.on('error', reject);
    req.on('end', () => {
      const text = Buffer.concat(chunks).toString('utf8').trim();
      if (!text) return resolve({});
      let body;
      try { body = JSON.parse(text); } catch { return reject(new HttpError(400, 'bad JSON')); }
      if (!body || typeof body !== 'object' || Array.isArray(body)) return reject(new HttpError(400, 'body must be a JSON object'));
      resolve(body);
    });
  });
}

// Optional typed fields of a request body: undefined when absent or null, 400 when of the wrong type.
function optional(body, key, type) {
  const v = body[key];
  if (v === undefined || v === null) return undefined;
  if (typeof v !== type) fail(400, `${key} must be a ${type}`);
  return type === 'string' ? v.trim() : v;
}

// Optional boolean query parameter: undefined when absent, 400 when not "true"/"false".
function boolParam(query, key) {
  const v = query.get(key);
  if (v === null) return undefined;
  if (v === 'true' || v === 'false') return v === 'true';
  fail(400, `${key} must be true or false`);
}

function numberParam(query, key, min, max) {
  const v = query.get(key);
  const n = v === null || v.trim() === '' ? NaN : Number(v);
  if (!Number.isFinite(n) || n < min || n > max) fail(400, `${key} must be a number from ${min} to ${max}`);
  return n;
}

function findPlace(id) {
  const place = places.get(id);
  if (!place) fail(404, 'no such restaurant');
  return place;
}

// ---------- sessions and codes ----------

function startSession(account) {
  const token = crypto.randomBytes(24).toString('hex');
  sessions.set(token, account.user.id);
  return { token, user: account.user };
}

// The signed-in account from "Authorization: Bearer <token>", or 401.
function requireAccount(req) {
  const m = /^Bearer\s+(\S+)$/i.exec(req.headers.authorization || '');
  const account = m && accounts.get(sessions.get(m[1]));
  if (!account) fail(401, 'sign in required');
  return account;
}

function issueCode(key) {
  const code = String(crypto.randomInt(0, 1000000)).padStart(6, '0');
  codes.set(key, code);
  return code;
}

// True when the code matches, which uses it up.
function checkCode(key, code) {
  if (!codes.has(key) || typeof code !== 'string' || code.trim() !== codes.get(key)) return false;
  codes.delete(key);
  return true;
}

// ---------- places: filters, distance, views ----------

// The standard halal filters, each only when sent.
function filtersFrom(query) {
  const minHalalLevel = query.get('minHalalLevel');
  if (minHalalLevel !== null && !LEVELS.includes(minHalalLevel)) fail(400, 'unknown minHalalLevel');
  return {
    minHalalLevel,
    requireCertifier: boolParam(query, 'requireCertifier'),
    zabihahOnly: boolParam(query, 'zabihahOnly'),
    tolerateAlcohol: boolParam(query, 'tolerateAlcohol'),
  };
}

// A certifier verification counts while it is not marked expired and its end date is not past.
function hasCurrentCertifier(place) {
  return place.trustProfile.bestBadge === 'certifier' || (place.verifications || []).some((v) =>
    v.source === 'certifier' && v.status !== 'expired' && (!v.validUntil || v.validUntil >= today()));
}

function passesFilters(place, f) {
  const t = place.trustProfile;
  if (f.minHalalLevel && LEVELS.indexOf(t.halalLevel) > LEVELS.indexOf(f.minHalalLevel)) return false;
  if (f.requireCertifier && !hasCurrentCertifier(place)) return false;
  if (f.zabihahOnly && t.slaughterMethod !== 'zabihah_hand' && t.slaughterMethod !== 'not_applicable') return false;
  if (f.tolerateAlcohol === false && t.servesAlcohol) return false;
  return true;
}

const visiblePlaces = () => [...places.values()].filter((p) => !hidden.has(`place:${p.id}`));

// Great-circle distance in metres (haversine).
function distanceMeters(lat1, lng1, lat2, lng2) {
  const rad = (d) => (d * Math.PI) / 180;
  const a = Math.sin(rad(lat2 - lat1) / 2) ** 2 +
    Math.cos(rad(lat1)) * Math.cos(rad(lat2)) * Math.sin(rad(lng2 - lng1) / 2) ** 2;
  return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
}

const listOf = (results) => ({ count: results.length, results });

function reviewsOf(placeId) {
  return reviews
    .filter((r) => r.restaurantId === placeId && !hidden.has(`review:${r.id}`))
    .sort((a, b) => Date.parse(b.createdAt) - Date.parse(a.createdAt));
}

function slugFor(name) {
  const base = name.toLowerCase().normalize('NFKD').replace(/[\u0300-\u036f]/g, '')
    .replace(/&/g, ' and ').replace(/[^a-z0-9]+/g, '-').replace(/^-+|-+$/g, '').slice(0, 60) || 'place';
  let id = base;
  for (let n = 2; places.has(id); n++) id = `${base}-${n}`;
  return id;
}

// One report per user per target; at the threshold the target is hidden.
function report(kind, id, account, body) {
  const reason = optional(body, 'reason', 'string');
  const key = `${kind}:${id}`;
  const by = reports.get(key) || new Set();
  reports.set(key, by);
  if (!by.has(account.user.id)) {
    by.add(account.user.id);
    log(`report ${kind} ${id} by ${account.user.id}: ${by.size}/${THRESHOLD}${reason ? ` (${oneLine(reason)})` : ''}`);
    if (by.size >= THRESHOLD && !hidden.has(key)) { hidden.add(key); log(`hidden ${kind} ${id}`); }
  }
  return { reportCount: by.size, threshold: THRESHOLD, hidden: hidden.has(key) };
}

// ---------- routes ----------
// Each handler gets { req, params, query, body, account } and returns a JSON body (200) or
// undefined (204). `auth: true` routes answer 401 without a valid bearer token.

const routes = [];
const route = (method, pattern, handler, auth = false) => {
  const regex = new RegExp(`^${pattern.replace(/:\w+/g, '([^/]+)')}/?$`);
  routes.push({ method, regex, handler, auth });
};

route('GET', '/v1/restaurants/search', ({ query }) => {
  const q = (query.get('q') || '').trim().toLowerCase();
  const prayerSpace = boolParam(query, 'prayerSpace');
  const f = filtersFrom(query);
  const matches = (p) => !q || [p.name, p.city || '', ...(p.cuisine || [])].some((s) => s.toLowerCase().includes(q));
  return listOf(visiblePlaces().filter((p) =>
    matches(p) && (prayerSpace !== true || p.prayerSpace === true) && passesFilters(p, f)));
});

route('GET', '/v1/restaurants/nearby', ({ query }) => {
  const lat = numberParam(query, 'lat', -90, 90);
  const lng = numberParam(query, 'lng', -180, 180);
  const radius = numberParam(query, 'radius', 0, 20040000);
  const sort = query.get('sort') || 'distance';
  if (!['distance', 'trust', 'freshness'].includes(sort)) fail(400, 'sort must be distance, trust or freshness');
  const f = filtersFrom(query);
  const results = visiblePlaces()
    .filter((p) => typeof p.lat === 'number' && typeof p.lng === 'number' && passesFilters(p, f))
    .map((p) => ({ ...p, distanceMeters: Math.round(distanceMeters(lat, lng, p.lat, p.lng) * 10) / 10 }))
    .filter((r) => r.distanceMeters <= radius);
  const byDistance = (a, b) => a.distanceMeters - b.distanceMeters;
  const orders = {
    distance: byDistance,
    trust: (a, b) => b.trustProfile.trustScore - a.trustProfile.trustScore || byDistance(a, b),
    freshness: (a, b) => FRESHNESS.indexOf(a.trustProfile.freshnessState) -
      FRESHNESS.indexOf(b.trustProfile.freshnessState) || byDistance(a, b),
  };
  return listOf(results.sort(orders[sort]));
});

// Geocoding from what the store knows: city centres (mean of their places) and the places themselves.
route('GET', '/v1/geocode', ({ query }) => {
  const q = (query.get('q') || '').trim().toLowerCase();
  if (!q) return { results: [] };
  const located = visiblePlaces().filter((p) => typeof p.lat === 'number' && typeof p.lng === 'number');
  const cities = new Map();
  for (const p of located) {
    if (!p.city) continue;
    const c = cities.get(p.city) || { city: p.city, country: p.country, lats: [], lngs: [] };
    c.lats.push(p.lat); c.lngs.push(p.lng);
    cities.set(p.city, c);
  }
  const mean = (xs) => Math.round((xs.reduce((s, x) => s + x, 0) / xs.length) * 1e6) / 1e6;
  const results = [...cities.values()]
    .filter((c) => c.city.toLowerCase().includes(q))
    .map((c) => ({ displayName: [c.city, c.country].filter(Boolean).join(', '),
      lat: mean(c.lats), lng: mean(c.lngs), city: c.city, country: c.country }));
  for (const p of located) {
    if (![p.name, p.address || ''].some((s) => s.toLowerCase().includes(q))) continue;
    results.push({ displayName: [p.name, p.address, p.city, p.country].filter(Boolean).join(', '),
      lat: p.lat, lng: p.lng, city: p.city, country: p.country });
  }
  return { results: results.slice(0, 10) };
});

route('GET', '/v1/restaurants/:id', ({ params }) => findPlace(params[0]));

route('POST', '/v1/restaurants', ({ body, account }) => {
  const name = optional(body, 'name', 'string');
  const lat = optional(body, 'lat', 'number');
  const lng = optional(body, 'lng', 'number');
  if (!name || lat === undefined || lng === undefined) fail(400, 'name, lat and lng are required');
  if (Math.abs(lat) > 90 || Math.abs(lng) > 180) fail(400, 'lat/lng out of range');
  const halalLevel = optional(body, 'halalLevel', 'string') || 'self_reported';
  if (!LEVELS.includes(halalLevel)) fail(400, 'unknown halalLevel');
  const cuisine = body.cuisine == null ? [] : body.cuisine;
  if (!Array.isArray(cuisine) || cuisine.some((c) => typeof c !== 'string')) fail(400, 'cuisine must be a list of strings');
  const str = (key) => optional(body, key, 'string') || undefined;
  const flag = (key) => optional(body, key, 'boolean');
  const place = {
    id: slugFor(name), name, description: str('description'),
    cuisine: cuisine.map((c) => c.trim()).filter(Boolean),
    address: str('address'), city: str('city'), country: str('country'), phone: str('phone'), website: str('website'),
    reviewCount: 0, lat, lng,
    prayerSpace: flag('prayerSpace'), wudu: flag('wudu'), familyFriendly: flag('familyFriendly'), sharedFryer: flag('sharedFryer'),
    // Self-reported and unverified until others confirm it.
    trustProfile: {
      halalLevel, slaughterMethod: str('slaughterMethod') || 'unknown', servesAlcohol: flag('servesAlcohol') || false,
      trustScore: 30, freshnessState: 'fresh', lastConfirmedAt: now(),
    },
  };
  places.set(place.id, place);
  addedBy.set(place.id, account.user.id);
  log(`place added ${place.id} by ${account.user.id}: ${oneLine(name)}`);
  return place;
}, true);

route('GET', '/v1/restaurants/:id/reviews', ({ params }) => ({ reviews: reviewsOf(findPlace(params[0]).id) }));

route('POST', '/v1/restaurants/:id/reviews', ({ params, body, account }) => {
  const place = findPlace(params[0]);
  const rating = body.rating;
  if (!Number.isInteger(rating) || rating < 1 || rating > 5) fail(400, 'rating must be a whole number from 1 to 5');
  const text = optional(body, 'body', 'string');
  const user = account.user;
  reviews.push({
    id: randomId('rv'), restaurantId: place.id, userId: user.id, displayName: user.displayName,
    rating, body: text || undefined, confirmedHalal: optional(body, 'confirmedHalal', 'boolean') || false, createdAt: now(),
  });
  // Running mean over the place's review count.
  const n = place.rating == null ? 0 : place.reviewCount;
  place.rating = Math.round((((place.rating || 0) * n + rating) / (n + 1)) * 100) / 100;
  place.reviewCount = n + 1;
  log(`review ${place.id} by ${user.id}: rating ${rating}`);
  return { reviews: reviewsOf(place.id) };
}, true);

route('POST', '/v1/reviews/:id/report', ({ params, body, account }) => {
  if (!reviews.some((r) => r.id === params[0])) fail(404, 'no such review');
  return report('review', params[0], account, body);
}, true);

route('POST', '/v1/restaurants/:id/report', ({ params, body, account }) =>
  report('place', findPlace(params[0]).id, account, body), true);

route('POST', '/v1/restaurants/:id/confirm', ({ params, body, account }) => {
  const place = findPlace(params[0]);
  if (typeof body.positive !== 'boolean') fail(400, 'positive must be true or false');
  if (body.positive) {
    place.trustProfile.freshnessState = 'fresh';
    place.trustProfile.lastConfirmedAt = now();
  } else {
    place.trustProfile.freshnessState = 'flagged_closed';
  }
  confirmations.push({ userId: account.user.id, placeId: place.id, positive: body.positive });
  log(`confirm ${place.id} by ${account.user.id}: ${body.positive ? 'positive, now fresh' : 'negative, now flagged_closed'}`);
  return place;
}, true);

// Community vouch: one per user; at the threshold the place gets a community verification.
route('POST', '/v1/restaurants/:id/verify', ({ params, body, account }) => {
  const place = findPlace(params[0]);
  const note = optional(body, 'note', 'string');
  optional(body, 'certificatePhotoUrl', 'string');
  const by = vouches.get(place.id) || new Set();
  vouches.set(place.id, by);
  const isCommunity = (v) => v.source === 'community' && v.status === 'active';
  if (!by.has(account.user.id)) {
    by.add(account.user.id);
    log(`vouch ${place.id} by ${account.user.id}: ${by.size}/${THRESHOLD}${note ? ` (${oneLine(note)})` : ''}`);
    if (by.size >= THRESHOLD && !(place.verifications || []).some(isCommunity)) {
      place.verifications = [...(place.verifications || []), { source: 'community', status: 'active', createdAt: now() }];
      const badge = place.trustProfile.bestBadge;
      if (!badge || badge === 'owner') place.trustProfile.bestBadge = 'community';
      log(`community-verified ${place.id}`);
    }
  }
  const verified = (place.verifications || []).some(isCommunity);
  return { vouchCount: by.size, threshold: THRESHOLD, verified, restaurant: place };
}, true);

// ---------- accounts ----------

route('POST', '/v1/auth/register', ({ body }) => {
  const { email, password } = body;
  if (!isEmail(email) || typeof password !== 'string' || password.length < 8) {
    fail(400, 'a valid email and a password of at least 8 characters are required');
  }
  const displayName = optional(body, 'displayName', 'string');
  const key = normEmail(email);
  if (idByEmail.has(key)) fail(409, 'email already registered');
  const user = {
    id: randomId('u'), email: key, displayName: displayName || undefined,
    minHalalLevel: 'self_reported', requireCertifier: false, zabihahOnly: false, tolerateAlcohol: false,
    reputation: 0, emailVerified: false, createdAt: now(),
  };
  const account = { user, password };
  accounts.set(user.id, account);
  idByEmail.set(key, user.id);
  log(`register ${key} as ${user.id}`);
  return startSession(account);
});

route('POST', '/v1/auth/login', ({ body }) => {
  const { email, password } = body;
  if (typeof email !== 'string' || typeof password !== 'string') fail(400, 'email and password are required');
  const account = accounts.get(idByEmail.get(normEmail(email)));
  if (!account || account.password !== password) fail(401, 'wrong email or password');
  log(`login ${account.user.email}`);
  return startSession(account);
});

route('GET', '/v1/me', ({ account }) => account.user, true);

route('PATCH', '/v1/me', ({ body, account }) => {
  const user = account.user;
  const changes = {};
  const displayName = optional(body, 'displayName', 'string');
  if (displayName !== undefined) changes.displayName = displayName || undefined;
  const level = optional(body, 'minHalalLevel', 'string');
  if (level !== undefined && !LEVELS.includes(level)) fail(400, 'unknown minHalalLevel');
  if (level !== undefined) changes.minHalalLevel = level;
  for (const key of ['requireCertifier', 'zabihahOnly', 'tolerateAlcohol']) {
    const v = optional(body, key, 'boolean');
    if (v !== undefined) changes[key] = v;
  }
  Object.assign(user, changes);
  if (Object.keys(changes).length) {
    log(`update ${user.id}: ${Object.entries(changes).map(([k, v]) => `${k}=${v}`).join(', ')}`);
  }
  return user;
}, true);

route('GET', '/v1/me/contributions', ({ account }) => {
  const uid = account.user.id;
  return {
    placesAdded: [...addedBy.values()].filter((id) => id === uid).length,
    vouches: [...vouches.values()].filter((by) => by.has(uid)).length,
    reviews: reviews.filter((r) => r.userId === uid).length,
    confirmations: confirmations.filter((c) => c.userId === uid).length,
  };
}, true);

route('POST', '/v1/auth/email/verify/request', ({ account }) => {
  const user = account.user;
  if (!user.email) fail(400, 'no email on the account');
  if (user.emailVerified) return { ok: true, alreadyVerified: true };
  const code = issueCode(`verify:${user.id}`);
  log(`code for ${user.email} (email verification): ${code}`);
  return { ok: true, alreadyVerified: false };
}, true);

route('POST', '/v1/auth/email/verify/confirm', ({ body, account }) => {
  const user = account.user;
  if (!checkCode(`verify:${user.id}`, body.code)) fail(400, 'wrong or expired code');
  user.emailVerified = true;
  log(`email verified ${user.email}`);
  return user;
}, true);

// Answers 204 for any well-formed email, known or not.
route('POST', '/v1/auth/password/forgot', ({ body }) => {
  if (!isEmail(body.email)) fail(400, 'a valid email is required');
  const key = normEmail(body.email);
  if (idByEmail.has(key)) log(`code for ${key} (password reset): ${issueCode(`reset:${key}`)}`);
});

route('POST', '/v1/auth/password/reset', ({ body }) => {
  const { email, code, password } = body;
  if (!isEmail(email)) fail(400, 'a valid email is required');
  if (typeof password !== 'string' || password.length < 8) fail(400, 'password must be at least 8 characters');
  const key = normEmail(email);
  const account = accounts.get(idByEmail.get(key));
  if (!account || !checkCode(`reset:${key}`, code)) fail(400, 'wrong or expired code');
  account.password = password;
  log(`password reset ${key}`);
});

route('POST', '/v1/contact', ({ body }) => {
  if (!isEmail(body.email)) fail(400, 'a valid email is required');
  const message = optional(body, 'message', 'string');
  if (!message) fail(400, 'message is required');
  const name = optional(body, 'name', 'string');
  const category = optional(body, 'category', 'string');
  log(`contact from ${normEmail(body.email)}${name ? ` (${oneLine(name, 60)})` : ''} [${oneLine(category || 'none', 30)}]: ${oneLine(message)}`);
});

// ---------- saved places ----------

const savedOf = (uid) => saved.get(uid) || saved.set(uid, new Set()).get(uid);

route('GET', '/v1/me/saved', ({ account }) =>
  listOf([...savedOf(account.user.id)].map((id) => places.get(id)).filter(Boolean)), true);

route('PUT', '/v1/me/saved/:id', ({ params, account }) => {
  const place = findPlace(params[0]);
  const set = savedOf(account.user.id);
  if (!set.has(place.id)) { set.add(place.id); log(`saved ${account.user.id} ${place.id}`); }
}, true);

route('DELETE', '/v1/me/saved/:id', ({ params, account }) => {
  if (savedOf(account.user.id).delete(params[0])) log(`unsaved ${account.user.id} ${params[0]}`);
}, true);

// ---------- server ----------

async function handle(req, res) {
  const url = new URL(req.url, 'http://127.0.0.1');
  for (const r of routes) {
    const m = r.regex.exec(url.pathname);
    if (!m || r.method !== req.method) continue;
    let params;
    try { params = m.slice(1).map(decodeURIComponent); } catch { fail(400, 'bad path encoding'); }
    const account = r.auth ? requireAccount(req) : undefined;
    const body = ['POST', 'PUT', 'PATCH'].includes(req.method) ? await readBody(req) : {};
    const result = await r.handler({ req, params, query: url.searchParams, body, account });
    return send(res, result === undefined ? 204 : 200, result);
  }
  fail(404, 'not found');
}

http.createServer((req, res) => {
  handle(req, res).catch((err) => {
    if (!(err instanceof HttpError)) console.error(err);
    send(res, err.status || 500, { error: err instanceof HttpError ? err.message : 'internal error' });
  });
}).listen(PORT, '127.0.0.1', () => console.log(`stand-in listening on http://127.0.0.1:${PORT}`));
