// Stand-in IDL for the cloud's entities (the real service's IDL is not in the tree): written from the
// members the app's cloud code calls; the build generates the Java classes from it with thrift.
namespace java com.gartalia.superdcloud.entity.thrift
enum OrderType { TIME_DESC=0, TIME_ASC=1, NAME_ASC=2, NAME_DESC=3 }
struct UserEntity { 1:i32 id, 2:string token, 3:string cloudToken, 4:string clientId, 5:string superProjectId }
struct UserDataEntity { 1:i32 id, 2:string cloudToken }
struct ResMsg { 1:i32 rtn, 2:string msg, 3:i32 obj }
exception CloudException { 1:i32 code, 2:string errMsg }
struct Thumbnail { 1:string filePath, 2:i32 width, 3:i32 height }
struct FileDetail { 1:i32 id, 2:string fileName, 3:string filePath, 4:i32 fileType, 5:string updatetime, 6:list<Thumbnail> thumbnails }
struct DirectoryDetail { 1:i32 id, 2:string name, 3:string sign }
