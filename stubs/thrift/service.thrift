// Stand-in IDL for the cloud's services (the real IDL is not in the tree): written from the calls
// of the app's cloud client; the build generates the client and the stand-in server's interfaces.
namespace java com.gartalia.superdcloud.service.thrift
include "entity.thrift"
service BasicAPIService { string ping() }
service UserAPIService { entity.UserDataEntity getUser(1:entity.UserEntity user) throws (1:entity.CloudException ex) }
service DirAPIService {
  entity.ResMsg findDirectoryDetail(1:string path, 2:string dirName, 3:entity.UserEntity user) throws (1:entity.CloudException ex)
  entity.ResMsg searchDirectory(1:string path, 2:entity.OrderType order, 3:string dirName, 4:entity.UserEntity user) throws (1:entity.CloudException ex)
  entity.ResMsg createDirectory(1:string path, 2:string dirName, 3:entity.UserEntity user) throws (1:entity.CloudException ex)
  entity.ResMsg updateDirectory(1:string path, 2:string dirName, 3:entity.UserEntity user) throws (1:entity.CloudException ex)
  entity.ResMsg deleteFile(1:i32 fileId, 2:entity.UserEntity user) throws (1:entity.CloudException ex) }
service FileAPIService {
  entity.ResMsg getOrCreateApp(1:string appName, 2:entity.UserEntity user) throws (1:entity.CloudException ex)
  entity.ResMsg deleteFileBatch(1:list<i32> fileIds, 2:entity.UserEntity user) throws (1:entity.CloudException ex)
  entity.ResMsg uploadFile(1:i32 appId, 2:string dirName, 3:string fileName, 4:binary content, 5:entity.UserEntity user) throws (1:entity.CloudException ex) }
