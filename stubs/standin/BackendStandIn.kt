/*
 * Stand-in for the app's GraphQL backend (AWS AppSync with its tables and resolvers), which can't be
 * had here: a JDK HttpServer on 127.0.0.1 running graphql-java over in-memory tables, answering the
 * operations the app sends. The caller's tenant, email and groups come from the bearer id token
 * (payload only). Tenant data is keyed by tenant; a create of an existing key, or an update whose
 * version condition is stale, fails as DynamoDB's conditional check does; every write stamps
 * updatedAt. Billing and licences stay in force: ensureSubscription records the tenant and answers
 * unpaid, redeemLicenseKey always refuses, and only a PLATFORM_ADMIN grants a subscription.
 * Start: main [port], or -Dbackend.port; the default is the port of res/raw/amplifyconfiguration.json.
 */
package standin

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import graphql.ExecutionInput
import graphql.GraphQL
import graphql.GraphQLContext
import graphql.GraphqlErrorBuilder
import graphql.execution.DataFetcherResult
import graphql.schema.Coercing
import graphql.schema.DataFetcher
import graphql.schema.DataFetchingEnvironment
import graphql.schema.GraphQLNamedType
import graphql.schema.GraphQLScalarType
import graphql.schema.idl.RuntimeWiring
import graphql.schema.idl.SchemaGenerator
import graphql.schema.idl.SchemaParser
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object BackendStandIn {
    const val PORT = 18733
    private const val ADMIN = "PLATFORM_ADMIN"

    private var server: HttpServer? = null
    private val gson = GsonBuilder().serializeNulls().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()

    private class Caller(val tenant: String, val email: String, val groups: List<*>)
    private class Refusal(val type: String, message: String) : Exception(message)

    /** Rows by key; the key joins the key fields' values. */
    private class Table(vararg val keys: String) {
        val rows = LinkedHashMap<String, MutableMap<String, Any?>>()
        fun keyOf(m: Map<String, Any?>) = keys.joinToString("/") { m[it].toString() }
    }

    private val records = Table("tenantId", "recordId")
    private val staff = Table("tenantId", "staffId")
    private val settings = Table("tenantId")
    private val subscriptions = Table("tenantId")
    private val licenseKeys = Table("licenseKey")
    private val tenants = Table("tenantId")

    // Field lists of the models; a field without a type is a String, keys are ID!.
    private val MODELS = mapOf(
        "ParkingRecord" to "tenantId:ID! recordId:ID! locationId operatorUserId deviceId vehicleNumber vehicleType " +
            "entryTime:AWSTimestamp exitTime:AWSTimestamp calculatedAmount:Float status paymentMode version:Int " +
            "overrideFlag:Boolean overrideReason voidedFlag:Boolean voidedBy voidedReason entryPhotoRef exitPhotoRef " +
            "passId ticketNo reprintCount:Int lastReprintAt:AWSTimestamp lastReprintBy",
        "StaffMember" to "tenantId:ID! staffId:ID! name pinHash role active:Boolean",
        "TenantSettings" to "tenantId:ID! billingModel vehicleTypesJson rate2Wheeler:Float rate4Wheeler:Float " +
            "rateOther:Float basePrice:Float hourlyRate:Float receiptBusinessName receiptAddress ticketPrefix " +
            "ticketResetMode ownerPinHash upiQrText",
        "BillingSubscription" to "tenantId:ID! planTier status currentPeriodEnd:AWSTimestamp graceUntil:AWSTimestamp " +
            "locationLimit:Int seatLimit:Int paymentMode notes grantedBy",
        "LicenseKey" to "licenseKey:ID! status durationDays:Int note createdBy redeemedByEmail",
    )

    private fun fields(spec: String) =
        spec.split(" ").joinToString(" ") { val (n, t) = "$it:String".split(":"); "$n: $t" }

    private val LIST_ARGS = "(tenantId: ID!, updatedAt: ModelStringKeyConditionInput, " +
        "sortDirection: ModelSortDirection, limit: Int, nextToken: String)"

    private val SCHEMA = """
        scalar AWSTimestamp
        enum ModelSortDirection { ASC DESC }
        input ModelStringKeyConditionInput { gt: String }
        input ModelIntInput { eq: Int }
        input ModelParkingRecordConditionInput { version: ModelIntInput }
        type Tenant { tenantId: ID! name: String planTier: String subscriptionStatus: String }
        type TenantConnection { items: [Tenant] nextToken: String }
    """ + MODELS.entries.joinToString("\n") { (name, spec) ->
        "type $name { ${fields(spec)} createdAt: String updatedAt: String }\n" +
            "type ${name}Connection { items: [$name] nextToken: String }\n" +
            "input Create${name}Input { ${fields(spec)} }\ninput Update${name}Input { ${fields(spec)} }"
    } + """
        type Query {
          getBillingSubscription(tenantId: ID!): BillingSubscription
          listTenants(limit: Int, nextToken: String): TenantConnection
          listLicenseKeys(limit: Int, nextToken: String): LicenseKeyConnection
          getParkingRecord(tenantId: ID!, recordId: ID!): ParkingRecord
          listParkingRecordByTenantIdAndUpdatedAt$LIST_ARGS: ParkingRecordConnection
          listStaffMemberByTenantIdAndUpdatedAt$LIST_ARGS: StaffMemberConnection
          getTenantSettings(tenantId: ID!): TenantSettings
        }
        type Mutation {
          ensureSubscription: BillingSubscription
          redeemLicenseKey(licenseKey: String!): BillingSubscription
          createLicenseKey(input: CreateLicenseKeyInput!): LicenseKey
          createBillingSubscription(input: CreateBillingSubscriptionInput!): BillingSubscription
          updateBillingSubscription(input: UpdateBillingSubscriptionInput!): BillingSubscription
          createParkingRecord(input: CreateParkingRecordInput!): ParkingRecord
          updateParkingRecord(input: UpdateParkingRecordInput!, condition: ModelParkingRecordConditionInput): ParkingRecord
          createStaffMember(input: CreateStaffMemberInput!): StaffMember
          updateStaffMember(input: UpdateStaffMemberInput!): StaffMember
          createTenantSettings(input: CreateTenantSettingsInput!): TenantSettings
          updateTenantSettings(input: UpdateTenantSettingsInput!): TenantSettings
        }
    """

    /** AWSTimestamp: epoch seconds, kept as a Long. */
    private val timestamp = GraphQLScalarType.newScalar().name("AWSTimestamp").coercing(object : Coercing<Long, Long> {
        override fun serialize(v: Any, c: GraphQLContext, l: Locale) = (v as Number).toLong()
        override fun parseValue(v: Any, c: GraphQLContext, l: Locale) = (v as Number).toLong()
    }).build()

    private val queries: Map<String, (DataFetchingEnvironment, Caller) -> Any?> = mapOf(
        "getBillingSubscription" to { env, c ->
            val tenantId = env.getArgument<String>("tenantId")!!
            if (tenantId != c.tenant) admin(env, c)
            subscriptions.rows[tenantId]
        },
        "listTenants" to { env, c ->
            admin(env, c)
            page(env, tenants.rows.values.map { t ->
                val sub = subscriptions.rows[t["tenantId"]]
                t + mapOf("planTier" to (sub?.get("planTier") ?: "NONE"), "subscriptionStatus" to (sub?.get("status") ?: "NONE"))
            })
        },
        "listLicenseKeys" to { env, c -> admin(env, c); page(env, licenseKeys.rows.values.toList()) },
        "getParkingRecord" to { env, c -> records.rows[records.keyOf(own(env, c, env.arguments))] },
        "listParkingRecordByTenantIdAndUpdatedAt" to { env, c -> listByUpdatedAt(env, c, records) },
        "listStaffMemberByTenantIdAndUpdatedAt" to { env, c -> listByUpdatedAt(env, c, staff) },
        "getTenantSettings" to { env, c -> settings.rows[settings.keyOf(own(env, c, env.arguments))] },
    )

    private val mutations: Map<String, (DataFetchingEnvironment, Caller) -> Any?> = mapOf(
        "ensureSubscription" to { _, c ->
            if (c.tenant !in tenants.rows) write(tenants, mutableMapOf("tenantId" to c.tenant, "name" to c.email))
            subscriptions.rows[c.tenant]
        },
        "redeemLicenseKey" to { _, _ -> throw Refusal("LicenseKeyError", "Invalid license key") },
        "createLicenseKey" to { env, c -> admin(env, c); create(licenseKeys, input(env)) },
        "createBillingSubscription" to { env, c -> admin(env, c); create(subscriptions, input(env)) },
        "updateBillingSubscription" to { env, c -> admin(env, c); update(subscriptions, input(env)) },
        "createParkingRecord" to { env, c -> create(records, own(env, c, input(env))) },
        "updateParkingRecord" to { env, c ->
            update(records, own(env, c, input(env)), env.getArgument<Map<String, Map<String, Any?>>>("condition"))
        },
        "createStaffMember" to { env, c -> create(staff, own(env, c, input(env))) },
        "updateStaffMember" to { env, c -> update(staff, own(env, c, input(env))) },
        "createTenantSettings" to { env, c -> create(settings, own(env, c, input(env))) },
        "updateTenantSettings" to { env, c -> update(settings, own(env, c, input(env))) },
    )

    private val graphQL: GraphQL by lazy {
        val wiring = RuntimeWiring.newRuntimeWiring().scalar(timestamp)
        for ((type, ops) in listOf("Query" to queries, "Mutation" to mutations)) {
            wiring.type(type) { t -> ops.forEach { (name, op) -> t.dataFetcher(name, fetcher(op)) }; t }
        }
        GraphQL.newGraphQL(SchemaGenerator().makeExecutableSchema(SchemaParser().parse(SCHEMA), wiring.build())).build()
    }

    /** Runs an operation; a refusal becomes a null field with an AppSync-style error. */
    private fun fetcher(op: (DataFetchingEnvironment, Caller) -> Any?) = DataFetcher { env ->
        try {
            op(env, env.graphQlContext.get("caller"))
        } catch (r: Refusal) {
            DataFetcherResult.newResult<Any>()
                .error(GraphqlErrorBuilder.newError(env).message(r.message).extensions(mapOf("errorType" to r.type)).build())
                .build()
        }
    }

    private fun input(env: DataFetchingEnvironment): Map<String, Any?> = env.getArgument("input")!!

    private fun unauthorized(env: DataFetchingEnvironment): Nothing = throw Refusal(
        "Unauthorized", "Not Authorized to access ${env.field.name} on type ${(env.parentType as GraphQLNamedType).name}",
    )

    private fun admin(env: DataFetchingEnvironment, c: Caller) {
        if (ADMIN !in c.groups) unauthorized(env)
    }

    /** Tenant data is the caller's tenant only. */
    private fun own(env: DataFetchingEnvironment, c: Caller, keys: Map<String, Any?>): Map<String, Any?> {
        if (keys["tenantId"] != c.tenant) unauthorized(env)
        return keys
    }

    private fun conditionFailed(): Nothing =
        throw Refusal("DynamoDB:ConditionalCheckFailedException", "The conditional request failed")

    private var lastStamp = 0L

    /** AppSync's AWSDateTime format; strictly rising, so an updatedAt watermark never skips a write. */
    private fun stamp(): String {
        lastStamp = maxOf(System.currentTimeMillis(), lastStamp + 1)
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(lastStamp))
    }

    private fun write(table: Table, row: MutableMap<String, Any?>): Map<String, Any?> {
        row["updatedAt"] = stamp()
        row.putIfAbsent("createdAt", row["updatedAt"])
        table.rows[table.keyOf(row)] = row
        return row
    }

    private fun create(table: Table, input: Map<String, Any?>): Map<String, Any?> {
        if (table.keyOf(input) in table.rows) conditionFailed()
        return write(table, input.toMutableMap())
    }

    /** Keys missing from the input are left unchanged; `condition` holds `{field: {eq: value}}`. */
    private fun update(table: Table, input: Map<String, Any?>, condition: Map<String, Map<String, Any?>>? = null): Map<String, Any?> {
        val row = table.rows[table.keyOf(input)] ?: conditionFailed()
        // Only eq is tested, and any other key of a test is ignored. AppSync's generated
        // ModelIntInput also offers ne, lt, le, gt, ge and between, and a condition input can
        // combine tests with and, or and not.
        condition?.forEach { (field, test) -> if ("eq" in test && "${row[field]}" != "${test["eq"]}") conditionFailed() }
        row.putAll(input)
        return write(table, row)
    }

    private fun listByUpdatedAt(env: DataFetchingEnvironment, c: Caller, table: Table): Map<String, Any?> {
        val tenantId = own(env, c, env.arguments)["tenantId"]
        // Only gt is read from the key condition. Amplify's generated ModelStringKeyConditionInput
        // also takes eq, le, lt, ge, between and beginsWith.
        val after = env.getArgument<Map<String, String>>("updatedAt")?.get("gt") ?: ""
        val rows = table.rows.values.filter { it["tenantId"] == tenantId && "${it["updatedAt"]}" > after }
            .sortedBy { "${it["updatedAt"]}" }
        return page(env, if (env.getArgument<String>("sortDirection") == "DESC") rows.reversed() else rows)
    }

    /** `limit` rows from the offset `nextToken` holds; nextToken is null on the last page. */
    private fun page(env: DataFetchingEnvironment, rows: List<Map<String, Any?>>): Map<String, Any?> {
        // The token is a plain row offset written as a number, which toInt parses back, whereas
        // AppSync hands out an opaque encoded token.
        val from = env.getArgument<String>("nextToken")?.toInt() ?: 0
        val to = minOf(rows.size, from + (env.getArgument<Int>("limit") ?: 100))
        return mapOf("items" to rows.subList(from, to), "nextToken" to if (to < rows.size) "$to" else null)
    }

    /** The id token's payload (unsigned JWT, AppSync's user-pool Authorization header). */
    private fun caller(exchange: HttpExchange): Caller? = runCatching {
        // AppSync's user-pool authorization checks the token's signature, issuer and expiry before
        // any resolver runs. Here any bearer token is accepted if its middle segment decodes to
        // JSON with string custom:tenantId and email claims.
        val token = exchange.requestHeaders.getFirst("Authorization")!!.removePrefix("Bearer ").trim()
        val claims = gson.fromJson<Map<String, Any?>>(
            String(Base64.getUrlDecoder().decode(token.split(".")[1])), object : TypeToken<Map<String, Any?>>() {}.type,
        )
        Caller(claims["custom:tenantId"] as String, claims["email"] as String, claims["cognito:groups"] as? List<*> ?: emptyList<Any>())
    }.getOrNull()

    private fun handle(exchange: HttpExchange) {
        val caller = caller(exchange)
        val body: Map<String, Any?> = if (caller == null) {
            mapOf("errors" to listOf(mapOf("errorType" to "UnauthorizedException", "message" to "Valid authorization header not provided.")))
        } else {
            val request = gson.fromJson<Map<String, Any?>>(
                exchange.requestBody.reader().readText(), object : TypeToken<Map<String, Any?>>() {}.type,
            )
            val result = graphQL.execute(
                ExecutionInput.newExecutionInput(request["query"] as String)
                    .variables(request["variables"] as? Map<String, Any?> ?: emptyMap())
                    .graphQLContext(mapOf("caller" to caller)),
            )
            // AppSync puts errorType at the top of each error.
            if (result.errors.isEmpty()) result.toSpecification()
            else result.toSpecification() + ("errors" to result.errors.map { e ->
                e.toSpecification() - "extensions" + ("errorType" to e.extensions?.get("errorType"))
            })
        }
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (caller == null) 401 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** Starts the server once per process on 127.0.0.1; requests are answered one at a time. */
    @Synchronized
    fun start(port: Int = PORT) {
        if (server != null) return
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/graphql", ::handle)
            start()
        }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val port = args.firstOrNull()?.toInt() ?: System.getProperty("backend.port")?.toInt() ?: PORT
        start(port)
        println("Backend stand-in answering on http://127.0.0.1:$port/graphql")
    }
}
